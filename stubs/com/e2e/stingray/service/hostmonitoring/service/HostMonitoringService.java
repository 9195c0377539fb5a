package com.e2e.stingray.service.hostmonitoring.service;

import com.e2e.stingray.core.service.service.ManagedService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's host monitoring service, which the ICMP service only starts and stops: it logs both.
 */
public class HostMonitoringService implements ManagedService
{
    private static final Logger logger = LoggerFactory.getLogger(HostMonitoringService.class);

    public void start(String host)
    {
        logger.info("HostMonitoringService started for {} (stand-in)", host);
    }

    @Override
    public void stop()
    {
        logger.info("HostMonitoringService stopped (stand-in)");
    }
}
