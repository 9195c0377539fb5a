/*
 * Moves reachable hosts from an ICMP response queue to the pipeline's output queue on a background
 * thread, counting down the shared results latch once per host. The inherited initialize stores
 * the input queue and builds an IcmpResults whose latch starts at the queue's total host count.
 * execute then starts the drain and returns those results at once, so callers wait on the latch
 * rather than on execute. Unreachable hosts are counted but not forwarded. A null from the queue
 * ends the drain early and counts down every host not yet seen.
 */
package com.e2e.stingray.service.icmp.pipeline;

import com.e2e.stingray.common.util.AddressMapper;
import com.e2e.stingray.core.service.icmp.ICMPContext;
import com.e2e.stingray.core.service.icmp.ICMPResponseQueueInterface;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IcmpDiscoveryPipeline extends IcmpPipeline<ICMPResponseQueueInterface>
{
    private static final Logger logger = LoggerFactory.getLogger(IcmpDiscoveryPipeline.class);

    private ICMPResponseQueueInterface inputQueue;

    public IcmpDiscoveryPipeline()
    {
    }

    @Override
    public ICMPResponseQueueInterface getInputQueue()
    {
        return inputQueue;
    }

    @Override
    public void setInputQueue(ICMPResponseQueueInterface inputQueue)
    {
        this.inputQueue = inputQueue;
    }

    @Override
    protected IcmpResults createIcmpResultsInstance(ICMPResponseQueueInterface inputQueue, BlockingQueue<ICMPContext> outputQueue)
    {
        // The latch is sized from the queue's net stats. Awaiting the results therefore returns
        // only after one countdown per host, or after a drain to zero.
        IcmpResults results = new IcmpResults(outputQueue, inputQueue.getNetStats().getTotalHosts());
        results.setIcmpStats(inputQueue.getNetStats());
        return results;
    }

    @Override
    public IcmpResults execute()
    {
        // Each call gets its own single-thread daemon executor, so this thread never keeps the JVM
        // alive.
        ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
            .setNameFormat("icmp-discovery-pipeline-%d")
            .setDaemon(true).build());

        executorService.submit(this::run);

        // Shutdown lets the already submitted run finish but refuses further tasks, so the
        // executor's thread ends once run returns.
        executorService.shutdown();

        // Returns before run finishes, so completion is signalled only by the latch inside these
        // results.
        return results;
    }

    private void run()
    {
        try
        {
            // send each reachable item in the ICMP response queue onward to the outputQueue
            logger.info("BEGIN discovery process");

            AddressMapper.checkCacheUpdate();

            // Read before this loop counts anything down, so this is normally the full host total
            // used to finish the countdown when the queue runs dry.
            long numExpectedResponses = results.getNumHosts();
            long numResponses = 0;
            ICMPResponseQueueInterface queue = getInputQueue();

            while (queue.mightHaveNext())
            {
                ICMPContext icmpContext = queue.next();

                if (icmpContext != null)
                {
                    // Unreachable hosts still count toward the latch, so waiters are not left
                    // short, but they never reach the output queue.
                    if (!icmpContext.isReachableByIcmp())
                    {
                        logger.debug("execute - Skipping host({}) did not respond to icmp, message: {}",
                            icmpContext.getHost(), icmpContext.getException() != null ?
                                icmpContext.getException().getMessage() : "(none)");

                        results.decrementCountDownLatch(icmpContext.getHost() + "(failed icmp)");
                        ++numResponses;
                        continue;
                    }

                    outputQueue.add(icmpContext);

                    results.decrementCountDownLatch(icmpContext.getHost() + ":" + icmpContext.isReachableByIcmp());
                    ++numResponses;
                }
                else
                {
                    logger.info("No ICMP result found though results were expected. The ICMP " +
                        "timeout may need to be increased. {} {}", queue.getNetStats(), queue.getCompletedICMPResponses());
                    // Counts down the hosts not yet seen. For example, 10 expected and 4 seen
                    // gives 6 more countdowns, which brings the latch to zero.
                    for (long i = numResponses; i < numExpectedResponses; ++i)
                        results.decrementCountDownLatch("skipping device");  // count down the remaining hosts
                    break;
                }
            }

            logger.info("END discovery process... (note: discovery may still be in progress)");
        } catch (Exception e)
        {
            // On any exception the latch is drained to zero, so threads awaiting the results are
            // released instead of blocking forever.
            logger.info("Discovery process cancelled already: Aborting attempt to submit discovery request", e);
            results.decrementCountDownLatchToZero();
        }
    }
}
