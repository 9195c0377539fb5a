package com.e2e.stingray.service.icmp.service;

import com.e2e.stingray.common.net.NetStats;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiscoveryRunnerTest
{
    @Test
    void discoveryStallsOnceTheLongerOfTheMinimumAndTheEstimatedTimePassesWithoutChange()
    {
        NetStats stats = new NetStats(100);
        long changed = stats.getStatusLastChangedTime();
        // 100 hosts * (1000 ms * 3 + 2000 ms) / 10 threads = 50 s, so the 90 s minimum holds
        assertFalse(DiscoveryRunner.isDiscoveryStalled(stats, 1000, 3, 100, 10, changed + 90_000));
        assertTrue(DiscoveryRunner.isDiscoveryStalled(stats, 1000, 3, 100, 10, changed + 90_001));
        // 1000 hosts give 500 s
        assertFalse(DiscoveryRunner.isDiscoveryStalled(stats, 1000, 3, 1000, 10, changed + 500_000));
        assertTrue(DiscoveryRunner.isDiscoveryStalled(stats, 1000, 3, 1000, 10, changed + 500_001));
        // the product is taken in long, so large values do not overflow into a stall
        assertFalse(DiscoveryRunner.isDiscoveryStalled(stats, Integer.MAX_VALUE, 2, 1000, 1, changed + 500_001));
    }
}
