package com.e2e.stingray.service.icmp.service;

import org.junit.jupiter.api.Test;

import static com.e2e.stingray.service.icmp.service.ServiceTestSupport.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

class IcmpServiceAppTest
{
    @Test
    void startAndStopRecordTheServiceStatus() throws Exception
    {
        ServiceTestSupport.resetDatabase();
        IcmpServiceApp.startService(new String[0]);
        assertEquals("RUNNING", query("SELECT status FROM services WHERE name = 'icmp'"));
        IcmpServiceApp.stopService(new String[0]);
        assertEquals("NOT_RUNNING", query("SELECT status FROM services WHERE name = 'icmp'"));
    }
}
