/*
 * Runs one ICMP discovery. run shuffles the host list, hands it to the ICMP executor for pinging,
 * feeds the resulting response queue into the discovery pipeline, and returns the pipeline's
 * results without waiting for the pings to finish. The executor and pipeline must be set before
 * run. shutdownNow needs a prior run because it cancels the response queue stored there.
 * determineHostList builds the host list from include and exclude filters, and isDiscoveryStalled
 * estimates whether ping progress has stopped.
 */
package com.e2e.stingray.service.icmp.service;

import com.e2e.stingray.common.net.IpFilterSet;
import com.e2e.stingray.common.net.NetStats;
import com.e2e.stingray.core.service.icmp.ICMPExecutor;
import com.e2e.stingray.core.service.icmp.ICMPParameters;
import com.e2e.stingray.core.service.icmp.ICMPResponseQueueInterface;
import com.e2e.stingray.service.icmp.pipeline.IcmpDiscoveryPipeline;
import com.e2e.stingray.service.icmp.pipeline.IcmpResults;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryRunner
{
    private static final Logger logger = LoggerFactory.getLogger(DiscoveryRunner.class);

    /**
     * Both values are read once at class load from JVM system properties of these names, in
     * milliseconds, falling back to the defaults shown.
     */
    public static final int ICMP_TIMEOUT = Integer.getInteger("icmpDiscoveryTimeout", 90_000); //90 sec if not specified
    public static final int ICMP_REQ_TIME = Integer.getInteger("icmpRequestTime", 2000);

    private ICMPExecutor icmpExecutor;
    private ICMPResponseQueueInterface icmpResponseQueue;
    private IcmpDiscoveryPipeline discoveryPipeline;

    public DiscoveryRunner()
    {
    }

    public DiscoveryRunner setIcmpExecutor(ICMPExecutor icmpExecutor)
    {
        this.icmpExecutor = icmpExecutor;
        return this;
    }

    public ICMPResponseQueueInterface getIcmpResponseQueue()
    {
        return icmpResponseQueue;
    }

    public void setDiscoveryPipeline(IcmpDiscoveryPipeline discoveryPipeline)
    {
        this.discoveryPipeline = discoveryPipeline;
    }

    public IcmpResults run(List<String> ipList, ICMPParameters icmpParameters)
    {
        if (icmpParameters == null)  throw new IllegalArgumentException("ICMP Parameters must not be null");

        logger.info("2. Begin ping execution... ");
        // Shuffles the caller's list in place, so the list must be mutable. An unmodifiable list
        // makes shuffle throw UnsupportedOperationException.
        Collections.shuffle(ipList, new Random());
        this.icmpResponseQueue = icmpExecutor.pingHosts(ipList, icmpParameters);

        logger.info("3. Feeding ICMP results to ICMP discovery pipeline");
        discoveryPipeline.initialize(icmpResponseQueue);

        logger.info("4. Initiating ICMP discovery execution...");
        // Returns as soon as the pipeline's background drain has been submitted. Callers await the
        // returned results to learn when every host is accounted for.
        IcmpResults results = discoveryPipeline.execute();
        logger.info("5. Discovery execution initiated: returning ...");

        return results;
    }

    public static List<String> determineHostList(List<String> includeIps, List<String> excludeIps)
    {
        logger.info("Begin ping --- ping parameters:");

        // 1. parse input
        // 1a.parse ipfilter
        logger.info("1. Parse ip filter");
        IpFilterSet set = new IpFilterSet(includeIps);
        // 1b. included addresses minus the excluded ones
        return Lists.newArrayList(set.getIpList(new IpFilterSet(excludeIps)));
    }

    public void shutdownNow()
    {
        logger.info("Cancelling all outstanding ICMP requests...");
        icmpResponseQueue.cancelICMPTask();
        logger.info("Cancelling all outstanding ICMP requests...");
        discoveryPipeline.shutdownNow();
    }

    public static boolean isDiscoveryStalled(NetStats icmpStats, int icmpTimeout, int icmpRetries, int numDevices, int numThreads, long now)
    {
        // Per-host time is timeout times retries plus the minimum request time. For example, 1000
        // ms with 3 retries gives 3000 + 2000 = 5000 ms.
        long icmpRequestTime = ((long) icmpTimeout * icmpRetries) + ICMP_REQ_TIME;  //allow for a pings time plus a min time of ICMP_REQ_TIME

        // For example, 5000 ms for 100 devices on 10 threads gives 50000 ms, below 90000, so 90000
        // is used. Discovery is then stalled once now is more than 90 s past the last status
        // change. numThreads of zero throws ArithmeticException.
        long icmpTimeoutTime = Math.max(ICMP_TIMEOUT, ((icmpRequestTime * numDevices)/numThreads)) //est time based on icmpRequestTime * numDevices / numThreads or ICMP_TIMEOUT
                               + icmpStats.getStatusLastChangedTime(); //+ time the ICMP status last changed

        return now > icmpTimeoutTime;
    }
}
