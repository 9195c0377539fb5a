package com.e2e.stingray.core.service.device;

import com.e2e.stingray.core.service.service.ManagedService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's device data service, which the ICMP service only starts and stops: it logs both.
 */
public class DeviceDataService implements ManagedService
{
    private static final Logger logger = LoggerFactory.getLogger(DeviceDataService.class);

    public void start()
    {
        logger.info("DeviceDataService started (stand-in)");
    }

    @Override
    public void stop()
    {
        logger.info("DeviceDataService stopped (stand-in)");
    }
}
