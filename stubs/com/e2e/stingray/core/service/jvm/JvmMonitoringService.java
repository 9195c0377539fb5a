package com.e2e.stingray.core.service.jvm;

import com.e2e.stingray.core.service.service.ManagedService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's JVM monitoring service, which the ICMP service only starts and stops: it logs both.
 */
public class JvmMonitoringService implements ManagedService
{
    private static final Logger logger = LoggerFactory.getLogger(JvmMonitoringService.class);

    public void start(String serviceId)
    {
        logger.info("JvmMonitoringService started for {} (stand-in)", serviceId);
    }

    @Override
    public void stop()
    {
        logger.info("JvmMonitoringService stopped (stand-in)");
    }
}
