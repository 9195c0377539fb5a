package com.e2e.stingray.core.service.component;

import com.e2e.stingray.core.service.service.ManagedService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's licensed component service, which the ICMP service only starts and stops: it logs both.
 */
public class LicensedComponentService implements ManagedService
{
    private static final Logger logger = LoggerFactory.getLogger(LicensedComponentService.class);

    public void start()
    {
        logger.info("LicensedComponentService started (stand-in)");
    }

    @Override
    public void stop()
    {
        logger.info("LicensedComponentService stopped (stand-in)");
    }
}
