/*
 * Runs the discovery pipeline on a canned queue of three responses that claims five hosts. The
 * test expects the countdown to reach zero and only the reachable hosts, in order, to come out.
 */
package com.e2e.stingray.service.icmp.pipeline;

import com.e2e.stingray.common.net.NetStats;
import com.e2e.stingray.core.service.icmp.ICMPContext;
import com.e2e.stingray.core.service.icmp.ICMPResponseQueueInterface;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class IcmpDiscoveryPipelineTest
{
    private static ICMPContext context(String host, boolean reachable)
    {
        ICMPContext context = new ICMPContext(host);
        context.setHostAddress(host);
        context.setReachableByIcmp(reachable);
        return context;
    }

    /**
     * Hands out the given responses, then null as when the ping time runs out with hosts outstanding.
     */
    private static ICMPResponseQueueInterface queue(int totalHosts, ICMPContext... responses)
    {
        // next() hands out the responses in the order given.
        Deque<ICMPContext> remaining = new ArrayDeque<>(Arrays.asList(responses));
        // Five hosts against three responses, so two hosts never arrive.
        NetStats netStats = new NetStats(totalHosts);
        return new ICMPResponseQueueInterface()
        {
            public boolean mightHaveNext()
            {
                // This never turns false, so finishing within the time limit depends on how the
                // pipeline treats a null from next().
                return true;
            }

            public ICMPContext next()
            {
                // On an empty deque this returns null, just as a real queue does when the ping
                // time runs out.
                return remaining.poll();
            }

            public NetStats getNetStats()
            {
                return netStats;
            }

            public Collection<ICMPContext> getCompletedICMPResponses()
            {
                return Arrays.asList(responses);
            }

            public void cancelICMPTask()
            {
            }
        };
    }

    @Test
    void countsDownEveryHostAndForwardsOnlyReachableOnes()
    {
        IcmpDiscoveryPipeline pipeline = new IcmpDiscoveryPipeline();
        pipeline.initialize(queue(5, context("127.0.0.1", true), context("127.0.0.2", false), context("127.0.0.3", true)));
        IcmpResults results = pipeline.execute();

        // await runs in another thread and is cut off at five seconds, so a hung pipeline fails
        // the test instead of blocking.
        assertTimeoutPreemptively(Duration.ofSeconds(5), results::await);
        assertEquals(0, results.getIcmpCountDownLatch());
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.3"),
            Arrays.asList(results.getDevicesCompletedQ().stream().map(ICMPContext::getHost).toArray()));
    }
}
