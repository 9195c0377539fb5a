/*
 * Gives a service an id of name@local host name, starts it, then records RUNNING in the services
 * table and publishes RUNNING on the serviceStatus topic. Optional monitoring rewrites the RUNNING
 * row on a fixed period. stop() cancels that monitoring before calling the subclass's stopService.
 */
package com.e2e.stingray.core.service.service;

import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.data.model.service.ServiceStatus;
import com.e2e.stingray.core.integration.AbstractCamelBootStrap;
import com.e2e.stingray.core.service.Stingray;
import com.e2e.stingray.core.service.task.Task;
import com.e2e.stingray.core.service.task.TaskService;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.inject.Inject;

import org.apache.camel.ProducerTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service that records its status in the services table and publishes it on topic serviceStatus.
 */
public abstract class HaService
{
    private static final Logger logger = LoggerFactory.getLogger(HaService.class);
    /**
     * In milliseconds: the first monitoring refresh comes 30 s after initMonitoring, and later
     * ones every 30 s.
     */
    private static final long MONITORING_PERIOD = 30_000;

    @Inject
    private Stingray stingray;

    @Inject
    private TaskService taskService;

    @Inject
    private AbstractCamelBootStrap camelBootStrap;

    protected String serviceId;
    protected String host;
    private String serviceName;
    private Task monitoringTask;

    public abstract void startService();

    public abstract void stopService();

    protected void initService(String name) throws UnknownHostException
    {
        serviceName = name;
        host = InetAddress.getLocalHost().getHostName();
        serviceId = name + "@" + host;
        // The service is started before any status is written, so if startService throws, no
        // RUNNING row or message appears.
        startService();
        updateServiceStatus(ServiceStatus.RUNNING);
        sendServiceStatus(ServiceStatus.RUNNING);
    }

    /**
     * Refreshes the status row every MONITORING_PERIOD while the service runs.
     */
    protected void initMonitoring()
    {
        monitoringTask = taskService.scheduleAtFixedRate(() -> updateServiceStatus(ServiceStatus.RUNNING),
            MONITORING_PERIOD, MONITORING_PERIOD, ScheduleTimeUnit.MILLISECONDS);
    }

    public void stop()
    {
        // This is null when initMonitoring never ran. cancel(false) lets a refresh already running
        // finish.
        if (monitoringTask != null)
            monitoringTask.cancel(false);
        stopService();
    }

    public void updateServiceStatus(ServiceStatus status)
    {
        // An upsert keyed on id: the first call inserts the row, and later calls change only
        // status and the updated time, keeping the first name and host.
        stingray.update("INSERT INTO services (id, name, host, status, updated) VALUES (?, ?, ?, ?, now()) "
                + "ON CONFLICT (id) DO UPDATE SET status = EXCLUDED.status, updated = EXCLUDED.updated",
            serviceId, serviceName, host, status.name());
    }

    public void sendServiceStatus(ServiceStatus status)
    {
        // A template is made for each call and stopped right after the single send.
        ProducerTemplate template = camelBootStrap.getCamelContext().createProducerTemplate();
        template.sendBodyAndHeader("sjms:topic:serviceStatus", status, "serviceId", serviceId);
        template.stop();
        logger.info("service {} is {}", serviceId, status);
    }
}
