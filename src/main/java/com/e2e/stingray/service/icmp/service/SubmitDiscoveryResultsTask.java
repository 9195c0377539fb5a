/*
 * Publishes the progress of one discovery request to DiscoveryService on a fixed schedule, then
 * publishes the final result. The caller must call init, the setters and then schedule it; run
 * reads the pipeline results, runner and listener without null checks. Each run reads the ICMP
 * configuration and asks DiscoveryRunner whether discovery has stalled. While the task is neither
 * cancelled nor stalled, each run submits a result with the current percent complete and no
 * devices. Once either holds, the run cancels its own schedule, drains the found hosts into a
 * complete result, shuts the runner down and notifies the listener so that the instance can be
 * released.
 */
package com.e2e.stingray.service.icmp.service;

import com.e2e.stingray.common.net.NetStats;
import com.e2e.stingray.core.data.model.configuration.IcmpConfiguration;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.discovery.IcmpDiscoveryResult;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.core.service.discovery.DiscoveryService;
import com.e2e.stingray.core.service.icmp.ICMPContext;
import com.e2e.stingray.core.service.icmp.ICMPResponseQueueInterface;
import com.e2e.stingray.core.service.task.Task;
import com.e2e.stingray.service.icmp.pipeline.IcmpResults;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodic task that submits interim discovery results and, once discovery is
 * finished, cancelled or stalled, the final results.
 */
public class SubmitDiscoveryResultsTask implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(SubmitDiscoveryResultsTask.class);

    @Inject
    private ConfigurationService configurationService;

    @Inject
    private DiscoveryService discoveryService;

    /**
     * id identifying the discovery request
     */
    private String requestId;

    /** number of hosts in the discovery search space */
    private int numDevices;

    private DiscoveryRunner discoveryRunner;

    private IcmpResults pipelineResults;

    /**
     * Volatile because discoverDevices stores it after scheduling, while run reads it on the
     * scheduler's thread.
     */
    private volatile Task task;

    /**
     * Written by discoverDevices after scheduling and read by run on the scheduler's thread.
     */
    private volatile DiscoveryResultsTaskListener taskListener;

    /**
     * indicates whether or not to cancel discovery
     */
    private volatile boolean cancelDiscoveryFlag;


    /**
     * initializes the task for a request and submits an initial empty result
     */
    public void init(String requestId, int numDevices) {
        // Resets the cancellation flag and submits an empty 0% result, so the request is visible
        // before the pipeline starts.
        this.requestId = requestId;
        this.numDevices = numDevices;
        this.cancelDiscoveryFlag = false;
        submit(createDiscoveryResult(0.0));
    }

    public void setDiscoveryRunner(DiscoveryRunner discoveryRunner) {
        this.discoveryRunner = discoveryRunner;
    }

    public void setPipelineResults(IcmpResults pipelineResults) {
        this.pipelineResults = pipelineResults;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public void setTaskListener(DiscoveryResultsTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    public void run() {
        // Reads the configuration on every run, so timeout, retry and thread changes affect stall
        // detection straight away.
        IcmpConfiguration icmpConfiguration = configurationService.retrieveConfiguration(IcmpConfiguration.class);
        boolean stall  = DiscoveryRunner.isDiscoveryStalled(pipelineResults.getIcmpStats(),
                                               icmpConfiguration.getTimeout(),
                                               icmpConfiguration.getRetryCount(),
                                               numDevices,
                                               icmpConfiguration.getNumThreads(),
                System.currentTimeMillis());
        // The final branch runs once cancellation is requested or a stall is detected, and also on
        // the first run after discoverDevices finishes and marks the task.
        if (!cancelDiscoveryFlag && !stall) {
            // still discovering, so submit interim results
            submit(createDiscoveryResult());
        } else {
            try {
                if (stall) {
                    // The state dump is built before submitFinalResults drains the completed
                    // queue, so its list of found hosts is still complete.
                    logger.info("WARNING: discovery appears to be stalled (requestId={}) ... dumping discovery state\n{}", requestId, getDiscoveryStateDump(pipelineResults.getIcmpStats()));
                }
                // discovery is done, was cancelled or has stalled
                logger.info("discoverDevices(requestId={}) cancelDiscovery flag set: cancelling discovery and submitting final results", requestId);

                // The handle may still be null if discoverDevices has not stored it yet; cancel is
                // then skipped.
                if (task != null)
                    task.cancel(false);

                // submit final results to discovery service
                submitFinalResults();

                // stop the discovery runner
                discoveryRunner.shutdownNow();
            }
            finally {
                // The listener is notified even if submitting or shutting down fails, so the task
                // instance is always released.
                taskListener.taskCompleted(this);
            }
        }
    }


    /**
     * Interim results never carry devices; found devices are delivered only by submitFinalResults.
     */
    private IcmpDiscoveryResult createDiscoveryResult(double icmpProgress) {
        IcmpDiscoveryResult result = new IcmpDiscoveryResult(requestId);
        result.setDevices(new ArrayList<>());
        result.setProgress(icmpProgress);
        result.setComplete(false);
        return result;
    }

    private void submit(IcmpDiscoveryResult result) {
        discoveryService.addOrUpdateDiscoveryResult(result);
    }

    private IcmpDiscoveryResult createDiscoveryResult() {
        return createDiscoveryResult(pipelineResults.getIcmpStats().getPercentComplete());
    }

    /**
     * creates a new DiscoveryResult, populates its list of devices found, sets
     * IsComplete = true and submits it to the DiscoveryService in order
     * to finalize results
     */
    private void submitFinalResults() {
        logger.info("discoverDevices(requestId={}) BEGIN submitFinalResults ", requestId);

        Collection<ICMPContext> icmpResults = Lists.newArrayList();
        pipelineResults.getDevicesCompletedQ().drainTo(icmpResults);

        IcmpDiscoveryResult result = new IcmpDiscoveryResult(requestId);
        result.setDevices(new ArrayList<>());

        for (ICMPContext ctx : icmpResults) {
            result.getDevices().add(createEligibleDevice(ctx));
        }
        double icmpProgress = 100; // final results are always reported as fully complete
        int eligibleDeviceCount = result.getDevices().size();


        logger.info("discoverDevices(requestId={}) IP search space (ICMP) (completed/total): {}/{}", requestId, pipelineResults.getIcmpStats().getHostsDone(), pipelineResults.getIcmpStats().getTotalHosts());
        logger.info("discoverDevices(requestId={}) ICMP = {}%, devices (eligible): {}", requestId, icmpProgress, eligibleDeviceCount);

        result.setProgress(icmpProgress);
        result.setComplete(true);
        submit(result);
        logger.debug("SUBMIT icmp result: (requestId={}); {}; {}; {}", requestId, result.getRequestId(), result.getProgress(), result.isComplete());
        logger.info("discoverDevices(requestId={}) END submitFinalResults", requestId);
    }

    /**
     * The host address serves as id, name and serial number, while the role, model and MAC address
     * are fixed values.
     */
    private Device createEligibleDevice(ICMPContext ctx) {

        String ipAddress = ctx.getHostAddress();
        Device device = new Device(ipAddress);
        device.setData(CoreDeviceData.IP_ADDRESS, ipAddress);
        device.setData(CoreDeviceData.ROLE, "LANDevice");
        device.setData(CoreDeviceData.IS_ICMP_DEVICE, true);
        device.setData(CoreDeviceData.NAME, ipAddress);
        device.setData(CoreDeviceData.SERIAL_NUMBER, ipAddress);
        device.setData(CoreDeviceData.MODEL_NUMBER, "ICMP Only");
        device.setData(CoreDeviceData.MAC_ADDRESS, "00:00:00:00:00:00");
        return device;
    }

    /**
     * Combines the pipeline's stats with the runner's response-queue stats and lists each
     * completed ping and each host found.
     */
    private String getDiscoveryStateDump(NetStats icmpStats) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n-------- discovery state begin ------------\n");
        sb.append("ICMP state:  (responded/timed out/errored//total) --- ");
        sb.append(icmpStats.getHostsDone()).append("/");
        sb.append(icmpStats.getHostsTimedOut()).append("/");
        sb.append(icmpStats.getHostsThrewException()).append("//");
        sb.append(icmpStats.getTotalHosts()).append("\n");
        sb.append("Number of eligible devices found                  --- ");
        sb.append(pipelineResults.getDevicesCompletedQ().size()).append("\n");
        ICMPResponseQueueInterface icmpResponseQueue = discoveryRunner.getIcmpResponseQueue();
        NetStats netStats = icmpResponseQueue.getNetStats();
        // Hosts still waiting on ICMP are total minus done, e.g. 254 total and 200 done gives 54.
        int notCompletedIcmp = netStats.getTotalHosts() - netStats.getHostsDone();
        sb.append("Devices not yet completed ICMP: ").append(notCompletedIcmp);
        sb.append("\n");
        // The per-host list is written only after at least one host has completed.
        if (netStats.getHostsDone() > 0) {
            sb.append("Hosts completed ICMP: BEGIN list\n");
            Collection<ICMPContext> completedICMPResponses = icmpResponseQueue.getCompletedICMPResponses();
            for (ICMPContext ctx : completedICMPResponses) {
                sb.append("Host:").append(ctx.getHostAddress()).append(",");
                sb.append(ctx.isReachableByIcmp() ? "reachable" : (ctx.getException() == null ? "not reachable" : " threw exception"));
                sb.append("(time taken=").append(ctx.getIcmpResponseTime()).append(" ms)\n");
            }
            sb.append("Hosts completed ICMP: END list\n");
        }

        BlockingQueue<ICMPContext> icmpDevices = pipelineResults.getDevicesCompletedQ();
        if (icmpDevices != null && !icmpDevices.isEmpty()) {
            sb.append("Hosts found:\n");
            for (ICMPContext ctx : icmpDevices) {
                sb.append("Host:").append(ctx.getHostAddress());
            }
        }
        sb.append("-------- discovery state end ------------\n");
        return sb.toString();
    }

    /**
     * marks this instance of {@link SubmitDiscoveryResultsTask} for cancellation
     */
    public void markForCancellation() {
        logger.info("discoverDevices(uuid={}) marking for cancellation", requestId);
        this.cancelDiscoveryFlag = true;
    }

}
