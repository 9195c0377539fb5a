package com.e2e.stingray.client;

import com.e2e.stingray.core.data.model.collection.IcmpCollectionRequest;
import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.db.DbOperation;
import com.e2e.stingray.core.data.model.discovery.CancelDiscoveryRequest;
import com.e2e.stingray.core.data.model.discovery.IcmpDiscoveryRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Stand-in for the rest of the back end: a command-line client that sends the ICMP service its
 * requests (queue icmpService) and database events (topic db) as object messages, to the broker
 * that the system property stingray.broker.url names.
 *
 * discover ID [INCLUDE [EXCLUDE]] | cancel ID | collect DEVICE_ID | dbevent COLLECTION ID OPERATION [SERVICE]
 * (INCLUDE and EXCLUDE are comma-separated entries; a missing one is an empty list)
 */
public class RequestClient
{
    public static void main(String[] args) throws JMSException
    {
        switch (args[0])
        {
            case "discover":
                send("icmpService", new IcmpDiscoveryRequest(args[1], entries(args.length > 2 ? args[2] : ""), entries(args.length > 3 ? args[3] : "")));
                break;
            case "cancel":
                send("icmpService", new CancelDiscoveryRequest(args[1]));
                break;
            case "collect":
                send("icmpService", new IcmpCollectionRequest(args[1]));
                break;
            case "dbevent":
                send("topic:db", new DbEvent(args[1], args[2], DbOperation.valueOf(args[3]), args.length > 4 ? args[4] : null));
                break;
            default:
                throw new IllegalArgumentException("usage: discover ID [INCLUDE [EXCLUDE]] | cancel ID | collect DEVICE_ID"
                    + " | dbevent COLLECTION ID OPERATION [SERVICE]");
        }
    }

    private static List<String> entries(String list)
    {
        return list.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split(",")));
    }

    private static void send(String destination, Serializable body) throws JMSException
    {
        ActiveMQConnectionFactory connectionFactory =
            new ActiveMQConnectionFactory(System.getProperty("stingray.broker.url", "tcp://localhost:61616"));
        try (Connection connection = connectionFactory.createConnection())
        {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createProducer(destination.startsWith("topic:")
                    ? session.createTopic(destination.substring(6)) : session.createQueue(destination))
                .send(session.createObjectMessage(body));
        }
        System.out.println("sent " + body.getClass().getSimpleName() + " to " + destination);
    }
}
