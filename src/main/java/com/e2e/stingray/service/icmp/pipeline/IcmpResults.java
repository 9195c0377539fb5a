/*
 * Tracks completion of a batch of ICMP hosts with a countdown latch sized to the host total,
 * alongside the queue of completed host contexts and the batch's net stats. Producers call
 * decrementCountDownLatch once per finished host, or decrementCountDownLatchToZero to release
 * everything at once. Consumers block in await until the count reaches zero. The countdown methods
 * and getNumHosts synchronize on this object, so a drain to zero is not interleaved with single
 * decrements.
 */
package com.e2e.stingray.service.icmp.pipeline;

import com.e2e.stingray.common.net.NetStats;
import com.e2e.stingray.core.service.icmp.ICMPContext;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IcmpResults
{
    private static final Logger logger = LoggerFactory.getLogger(IcmpResults.class);
    private final CountDownLatch icmpCountDownLatch;
    private final BlockingQueue<ICMPContext> devicesCompletedQ;
    private NetStats icmpStats;

    public IcmpResults(BlockingQueue<ICMPContext> devicesCompletedQ, int totalHosts)
    {
        logger.debug("Initializing results countdown latch to: {}", totalHosts);
        // CountDownLatch rejects a negative count with IllegalArgumentException. A total of zero
        // makes await return immediately.
        this.icmpCountDownLatch = new CountDownLatch(totalHosts);
        this.devicesCompletedQ = devicesCompletedQ;
    }

    public void await() throws InterruptedException
    {
        logger.debug("Waiting on latch with count: {}", icmpCountDownLatch.getCount());
        icmpCountDownLatch.await();
    }

    /**
     * Returns the remaining count, not the original total, so it falls as hosts complete.
     */
    public long getNumHosts()
    {
        synchronized (this)
        {
            return icmpCountDownLatch.getCount();
        }
    }

    public long getIcmpCountDownLatch()
    {
        return icmpCountDownLatch.getCount();
    }

    public void decrementCountDownLatch(String context)
    {
        synchronized (this)
        {
            // countDown at zero does nothing, so extra decrements after a drain are harmless.
            icmpCountDownLatch.countDown();
            logger.debug("decrementCountDownLatch({}): countdown latch decremented to {}", context, icmpCountDownLatch.getCount());
        }
    }

    public void decrementCountDownLatchToZero()
    {
        synchronized (this)
        {
            // CountDownLatch has no reset, so it is drained one step at a time. A count of 7 takes
            // seven calls.
            while (icmpCountDownLatch.getCount() > 0)
                icmpCountDownLatch.countDown();

            logger.debug("decrementCountDownLatchToZero(): countdown latch decremented to zero");
        }
    }

    public BlockingQueue<ICMPContext> getDevicesCompletedQ()
    {
        return devicesCompletedQ;
    }

    public NetStats getIcmpStats()
    {
        return icmpStats;
    }

    public void setIcmpStats(NetStats icmpStats)
    {
        this.icmpStats = icmpStats;
    }
}
