package com.e2e.stingray.core.service.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A part of a service that is stopped with it.
 */
public interface ManagedService
{
    Logger logger = LoggerFactory.getLogger(ManagedService.class);

    void stop();

    static void stop(ManagedService service)
    {
        stopProcess(service::stop);
    }

    /**
     * Runs one step of stopping; its failure is logged, not thrown, so the next steps still run.
     */
    static void stopProcess(Runnable process)
    {
        try
        {
            process.run();
        }
        catch (Exception ex)
        {
            logger.warn("stop step failed: {}", ex.toString());
        }
    }
}
