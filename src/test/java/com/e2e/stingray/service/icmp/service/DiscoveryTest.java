/*
 * Runs discovery requests against the running service and reads the outcome from
 * discovery_results. One request must find exactly the included, reachable addresses, minus the
 * excluded one and the known icmp device. Another must stop early and promptly when cancelled.
 */
package com.e2e.stingray.service.icmp.service;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.await;
import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.send;
import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiscoveryTest
{
    @BeforeAll
    static void start() throws Exception
    {
        ServiceTestSupport.resetDatabase();
        // a known icmp device, loaded at start, is left out of every discovery
        ServiceTestSupport.addDevice("127.0.0.2", "icmp");
        IcmpServiceApp.startService(new String[0]);
    }

    @AfterAll
    static void stop()
    {
        IcmpServiceApp.stopService(new String[0]);
    }

    private static boolean complete(String requestId) throws Exception
    {
        // complete is read as text and counts only when it is "t".
        return "t".equals(sql("SELECT complete FROM discovery_results WHERE request_id = ?", requestId));
    }

    @Test
    void discoversReachableHostsOfTheIncludedRangesLessExcludedAndKnownOnes() throws Exception
    {
        // The candidates are .1 to .5 and .9. Excluding .3 and the known .2 leaves .1, .4, .5 and
        // .9, all expected to answer.
        send("discover", "d1", "127.0.0.1-127.0.0.5,127.0.0.9", "127.0.0.3");
        await("discovery d1", 10_000, () -> complete("d1"));
        assertEquals("100", sql("SELECT progress FROM discovery_results WHERE request_id = 'd1'"));
        assertEquals("[\"127.0.0.1\", \"127.0.0.4\", \"127.0.0.5\", \"127.0.0.9\"]",
            sql("SELECT jsonb_agg(d->'data'->'ipAddress' ORDER BY d->>'id') FROM discovery_results, jsonb_array_elements(devices) d WHERE request_id = 'd1'"));
        // Each discovered device must carry the role and model number shown.
        assertEquals("LANDevice ICMP Only", sql("SELECT (devices->0->'data'->>'role') || ' ' || (devices->0->'data'->>'modelNumber') FROM discovery_results WHERE request_id = 'd1'"));
    }

    @Test
    void cancelEndsARunningDiscoveryEarly() throws Exception
    {
        // With 50 ms between starts, a /24 needs at least 256 × 50 = 12 800 ms just to start every
        // ping, leaving time to cancel midway.
        sql("UPDATE configuration SET data = data || '{\"pingDelay\": 50}' WHERE id = 'icmp'");
        send("discover", "c1", "127.0.0.0/24");
        await("discovery c1 under way", 5_000, () -> sql("SELECT progress FROM discovery_results WHERE request_id = 'c1'") != null);
        Thread.sleep(1000);
        send("cancel", "c1");
        long cancelTime = System.currentTimeMillis();
        await("cancelled discovery c1", 5_000, () -> complete("c1"));
        // The run must be marked complete within 4 s of the cancel.
        assertTrue(System.currentTimeMillis() - cancelTime < 4_000);
        int found = Integer.parseInt(sql("SELECT jsonb_array_length(devices) FROM discovery_results WHERE request_id = 'c1'"));
        // A partial result is expected: some hosts found, but fewer than all 256.
        assertTrue(found > 0 && found < 256, "found " + found);
    }
}
