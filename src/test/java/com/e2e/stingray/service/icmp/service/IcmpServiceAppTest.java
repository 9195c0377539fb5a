/*
 * Starts and stops the service on a fresh database and checks the status it records in the
 * services table for the icmp service.
 */
package com.e2e.stingray.service.icmp.service;

import org.junit.jupiter.api.Test;

import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

class IcmpServiceAppTest
{
    @Test
    void startAndStopRecordTheServiceStatus() throws Exception
    {
        ServiceTestSupport.resetDatabase();
        IcmpServiceApp.startService(new String[0]);
        assertEquals("RUNNING", sql("SELECT status FROM services WHERE name = 'icmp'"));
        IcmpServiceApp.stopService(new String[0]);
        // Stopping must overwrite RUNNING with NOT_RUNNING in the same row.
        assertEquals("NOT_RUNNING", sql("SELECT status FROM services WHERE name = 'icmp'"));
    }
}
