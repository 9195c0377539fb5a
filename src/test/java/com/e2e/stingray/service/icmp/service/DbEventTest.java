/*
 * Drives the running service with database-change events the way the back end would: it changes a
 * row with SQL, then sends the matching dbevent. It checks that log and icmp configuration changes
 * take effect, that device inserts, updates and deletes keep the icmp device list right, and that
 * a decommissioned device has its row deleted and drops out of the list.
 */
package com.e2e.stingray.service.icmp.service;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import javax.enterprise.inject.spi.CDI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.addDevice;
import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.await;
import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.send;
import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertFalse;

class DbEventTest
{
    private static final Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);

    @BeforeAll
    static void start() throws Exception
    {
        ServiceTestSupport.resetDatabase();
        IcmpServiceApp.startService(new String[0]);
    }

    @AfterAll
    static void stop()
    {
        IcmpServiceApp.stopService(new String[0]);
    }

    /**
     * The bean is looked up from the running container on each call.
     */
    private static IcmpDeviceService icmpDevices()
    {
        return CDI.current().select(IcmpDeviceService.class).get();
    }

    @Test
    void configurationEventsApplyTheNewLogLevelAndThreadCount() throws Exception
    {
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        log.start();
        // Attached to root, the appender captures every logged event during the test.
        root.addAppender(log);
        try
        {
            // The row is changed before the event is sent, since the service reacts to the event.
            sql("UPDATE configuration SET data = '{\"level\": \"DEBUG\"}' WHERE id = 'log'");
            send("dbevent", "configuration", "log", "UPDATE");
            await("DEBUG level", 5_000, root::isDebugEnabled);
            // The level is put back to INFO so later tests run as before.
            sql("UPDATE configuration SET data = '{\"level\": \"INFO\"}' WHERE id = 'log'");
            send("dbevent", "configuration", "log", "UPDATE");
            await("INFO level", 5_000, () -> !root.isDebugEnabled());

            // jsonb || merges numThreads into the existing icmp settings and keeps the other keys.
            sql("UPDATE configuration SET data = data || '{\"numThreads\": 4}' WHERE id = 'icmp'");
            send("dbevent", "configuration", "icmp", "UPDATE");
            // The executor's own log message is the only visible sign that its thread count
            // changed.
            await("collection executor on 4 threads", 5_000, () -> log.list.stream()
                .anyMatch(event -> event.getFormattedMessage().equals("IcmpCollectionExecutor now runs on 4 threads")));
        }
        finally
        {
            // The appender is detached in finally so it cannot outlive the test, even on failure.
            root.detachAppender(log);
        }
    }

    @Test
    void deviceEventsKeepTheIcmpDeviceListRight() throws Exception
    {
        addDevice("127.0.0.7", "icmp");
        send("dbevent", "devices", "127.0.0.7", "INSERT", "icmp");
        await("device added", 5_000, () -> icmpDevices().deviceExists("127.0.0.7"));

        // Blacking out a device and sending UPDATE must take it off the icmp list.
        sql("UPDATE devices SET blacked_out = true WHERE id = '127.0.0.7'");
        send("dbevent", "devices", "127.0.0.7", "UPDATE");
        await("blacked-out device removed", 5_000, () -> !icmpDevices().deviceExists("127.0.0.7"));

        addDevice("127.0.0.8", "other");
        send("dbevent", "devices", "127.0.0.8", "INSERT", "other");
        addDevice("127.0.0.9", "icmp");
        send("dbevent", "devices", "127.0.0.9", "INSERT", "icmp");
        await("device added", 5_000, () -> icmpDevices().deviceExists("127.0.0.9"));
        // This is checked only after .9 appears, which gives the earlier .8 event time to be
        // handled.
        assertFalse(icmpDevices().deviceExists("127.0.0.8"));

        // A DELETE event for a row that is gone must remove the device from the list.
        sql("DELETE FROM devices WHERE id = '127.0.0.9'");
        send("dbevent", "devices", "127.0.0.9", "DELETE");
        await("deleted device removed", 5_000, () -> !icmpDevices().deviceExists("127.0.0.9"));
    }

    @Test
    void decommissioningDeletesTheDeviceAndReloadsTheList() throws Exception
    {
        addDevice("127.0.0.6", "icmp");
        send("dbevent", "devices", "127.0.0.6", "INSERT", "icmp");
        await("device added", 5_000, () -> icmpDevices().deviceExists("127.0.0.6"));

        // The service is sent only the decommission event; it must delete the devices row itself
        // and then reload the list.
        send("dbevent", "decommissionedDevices", "127.0.0.6", "INSERT");
        await("device row deleted", 5_000, () -> sql("SELECT id FROM devices WHERE id = '127.0.0.6'") == null);
        await("device list reloaded", 5_000, () -> !icmpDevices().deviceExists("127.0.0.6"));
    }
}
