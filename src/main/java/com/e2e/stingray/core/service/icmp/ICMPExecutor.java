/*
 * Runs pings on a fixed-size thread pool that start() builds from the stored ICMP configuration;
 * start must come before pingHosts, updateConfiguration or stop, which all use the pool. pingHosts
 * hands the hosts, parameters and pool to a new ICMPResponseQueue and returns it without waiting.
 * stop() calls shutdownNow, which interrupts running workers and drops queued work.
 */
package com.e2e.stingray.core.service.icmp;

import com.e2e.stingray.core.data.model.configuration.IcmpConfiguration;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.core.service.service.ManagedService;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pings hosts on a pool of IcmpConfiguration.numThreads threads.
 */
public abstract class ICMPExecutor implements ManagedService
{
    private static final Logger logger = LoggerFactory.getLogger(ICMPExecutor.class);

    @Inject
    private ConfigurationService configurationService;

    private ThreadPoolExecutor pool;

    public void start()
    {
        int numThreads = configurationService.retrieveConfiguration(IcmpConfiguration.class).getNumThreads();
        // Core and maximum are equal and the queue is unbounded, so the pool holds numThreads
        // threads and extra work waits; daemon threads don't keep the JVM alive.
        pool = new ThreadPoolExecutor(numThreads, numThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
            new ThreadFactoryBuilder().setNameFormat(getClass().getSimpleName() + "-%d").setDaemon(true).build());
        logger.info("{} started on {} threads", getClass().getSimpleName(), numThreads);
    }

    public void updateConfiguration(IcmpConfiguration configuration)
    {
        int numThreads = configuration.getNumThreads();
        // ThreadPoolExecutor rejects a maximum below the core size, so shrinking from 8 to 4 first
        // drops the core to 4 and then the maximum; growing from 4 to 8 keeps the core at 4,
        // raises the maximum to 8, and then the core follows.
        pool.setCorePoolSize(Math.min(numThreads, pool.getCorePoolSize()));
        pool.setMaximumPoolSize(numThreads);
        pool.setCorePoolSize(numThreads);
        logger.info("{} now runs on {} threads", getClass().getSimpleName(), numThreads);
    }

    /**
     * Starts pinging the hosts and returns at once; the queue hands out each host as it finishes.
     */
    public ICMPResponseQueueInterface pingHosts(Collection<String> hosts, ICMPParameters parameters)
    {
        return new ICMPResponseQueue(hosts, parameters, pool);
    }

    @Override
    public void stop()
    {
        pool.shutdownNow();
        logger.info("{} stopped", getClass().getSimpleName());
    }
}
