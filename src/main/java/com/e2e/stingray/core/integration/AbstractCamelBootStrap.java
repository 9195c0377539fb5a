package com.e2e.stingray.core.integration;

import com.e2e.stingray.core.service.ServiceException;

import java.util.Arrays;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.camel.CamelContext;
import org.apache.camel.component.sjms.SjmsComponent;
import org.apache.camel.impl.DefaultCamelContext;

/**
 * Builds and starts the CamelContext, with component sjms on the ActiveMQ broker that the system
 * property stingray.broker.url names, and stops it when the container shuts down.
 */
public abstract class AbstractCamelBootStrap
{
    private CamelContext camelContext;

    /** held open while the context runs, so that a broker run inside this process stays up */
    private Connection connection;

    @PostConstruct
    protected void init()
    {
        ActiveMQConnectionFactory connectionFactory =
            new ActiveMQConnectionFactory(System.getProperty("stingray.broker.url", "tcp://localhost:61616"));
        connectionFactory.setTrustedPackages(Arrays.asList("com.e2e.stingray", "java.util", "java.lang"));
        try
        {
            connection = connectionFactory.createConnection();
        }
        catch (JMSException ex)
        {
            throw new ServiceException("Could not connect to the broker", ex);
        }
        SjmsComponent sjms = new SjmsComponent();
        sjms.setConnectionFactory(connectionFactory);
        camelContext = new DefaultCamelContext();
        camelContext.addComponent("sjms", sjms);
        camelContext.start();
    }

    public CamelContext getCamelContext()
    {
        return camelContext;
    }

    @PreDestroy
    protected void shutdown()
    {
        camelContext.stop();
        try
        {
            connection.close();
        }
        catch (JMSException ex)
        {
            throw new ServiceException("Could not close the broker connection", ex);
        }
    }
}
