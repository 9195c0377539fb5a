/*
 * Starts the service against a fresh database that has two icmp devices and two other devices. It
 * checks that an explicit collect request merges availability data into a device row, and that the
 * schedule polls icmp devices repeatedly while skipping the others.
 */
package com.e2e.stingray.service.icmp.service;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.addDevice;
import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.await;
import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.send;
import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AvailabilityTest
{
    @BeforeAll
    static void start() throws Exception
    {
        ServiceTestSupport.resetDatabase();
        // A shorter period brings the second scheduled poll within the test's five-second wait.
        sql("UPDATE collection_schedules SET period = 1000 WHERE collector = 'AvailabilityCollector'");
        addDevice("127.0.0.1", "icmp");
        addDevice("127.0.0.2", "icmp");
        addDevice("127.0.0.3", "other");
        addDevice("127.0.0.4", "other");
        IcmpServiceApp.startService(new String[0]);
    }

    @AfterAll
    static void stop()
    {
        IcmpServiceApp.stopService(new String[0]);
    }

    private static String data(String deviceId, String key) throws Exception
    {
        // data->>? gives a JSON key as text, and null when the key is missing.
        return sql("SELECT data->>? FROM devices WHERE id = ?", key, deviceId);
    }

    @Test
    void collectionRequestMergesObservationsIntoTheDevice() throws Exception
    {
        send("collect", "127.0.0.4");
        await("observations of 127.0.0.4", 10_000, () -> data("127.0.0.4", "lastPollTime") != null);
        assertEquals("100.0", data("127.0.0.4", "availability"));
        assertEquals("true", data("127.0.0.4", "available"));
        // lastPollTime must be a millisecond timestamp within 10 s of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(data("127.0.0.4", "lastPollTime"))) < 10_000);
        // The site set by addDevice survives, so new observations are merged into the data, not
        // replacing it.
        assertEquals("lab", data("127.0.0.4", "site"));
    }

    @Test
    void scheduledCollectionPollsTheIcmpDevicesEachPeriod() throws Exception
    {
        await("first scheduled poll", 10_000, () -> data("127.0.0.1", "lastPollTime") != null && data("127.0.0.2", "lastPollTime") != null);
        String firstPoll = data("127.0.0.1", "lastPollTime");
        // The second poll must change lastPollTime within 5 s of the first.
        await("second scheduled poll", 5_000, () -> !firstPoll.equals(data("127.0.0.1", "lastPollTime")));
        assertNull(data("127.0.0.3", "lastPollTime"));
    }
}
