package com.e2e.stingray.core.service.filemanagement;

import com.e2e.stingray.core.service.service.ManagedService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's file management service, which the ICMP service only starts and stops: it logs both.
 */
public class FileManagementService implements ManagedService
{
    private static final Logger logger = LoggerFactory.getLogger(FileManagementService.class);

    public void start(String service)
    {
        logger.info("FileManagementService started for {} (stand-in)", service);
    }

    @Override
    public void stop()
    {
        logger.info("FileManagementService stopped (stand-in)");
    }
}
