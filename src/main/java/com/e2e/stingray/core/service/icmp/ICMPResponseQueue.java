/*
 * Pings a fixed list of hosts and hands out each host's result as it finishes. A daemon feeder
 * thread starts each host's ping on the given executor, pingDelay apart, and a semaphore with
 * numThreads permits gates the starts. Each ping puts its finished context on a blocking queue,
 * which next() drains while waiting up to pingTime. A permit is released only after the ping's
 * result has been counted and queued, so no more than numThreads pings are in flight. Cancelling
 * stops any further starts and cuts short the retries of running pings.
 */
package com.e2e.stingray.core.service.icmp;

import com.e2e.stingray.common.net.NetStats;
import com.e2e.stingray.common.util.AddressMapper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pings its hosts on the executor's pool, pingDelay apart and at most numThreads at once, and hands
 * each one out as it finishes.
 */
public class ICMPResponseQueue implements ICMPResponseQueueInterface
{
    private static final Logger logger = LoggerFactory.getLogger(ICMPResponseQueue.class);

    private final ICMPParameters parameters;
    private final Executor pool;
    private final NetStats netStats;
    private final Semaphore pingsRunning;
    private final BlockingQueue<ICMPContext> responses = new LinkedBlockingQueue<>();
    private final Queue<ICMPContext> completedResponses = new ConcurrentLinkedQueue<>();
    private volatile boolean cancelled;
    /**
     * Only next() changes this count; it is compared with the host total to tell when every host
     * has been handed out.
     */
    private int hostsTaken;

    public ICMPResponseQueue(Collection<String> hosts, ICMPParameters parameters, Executor pool)
    {
        this.parameters = parameters;
        this.pool = pool;
        this.netStats = new NetStats(hosts.size());
        this.pingsRunning = new Semaphore(parameters.getNumThreads());
        List<String> hostList = new ArrayList<>(hosts);
        // The feeder walks a copy of the hosts, so the caller's collection may change after
        // construction. The daemon flag keeps the feeder from holding the JVM open.
        Thread feeder = new Thread(() -> startPings(hostList), "icmp-feeder");
        feeder.setDaemon(true);
        feeder.start();
    }

    private void startPings(List<String> hosts)
    {
        try
        {
            for (String host : hosts)
            {
                // This blocks while numThreads pings are in flight. Because the cancel check comes
                // after it, a waiting feeder notices a cancel once a permit frees.
                pingsRunning.acquire();
                if (cancelled)
                    return;
                pool.execute(() -> ping(host));
                Thread.sleep(parameters.getPingDelay());
            }
        }
        catch (Exception ex)
        {
            // This catches an interrupted acquire or sleep, or a rejected execute; hosts after
            // that point are never pinged.
            logger.warn("ping run ended early: {}", ex.toString());
        }
    }

    private void ping(String host)
    {
        ICMPContext context = new ICMPContext(host);
        long startTime = System.currentTimeMillis();
        try
        {
            InetAddress address = AddressMapper.getAddress(host);
            context.setHostAddress(address.getHostAddress());
            boolean reachable = address.isReachable(parameters.getTimeout());
            for (int retry = 0; !reachable && !cancelled && retry < parameters.getRetryCount(); retry++)
            {
                // Worst case is timeout plus retryCount times (retryInterval + retryTimeout). For
                // example, 1000 + 2 × (500 + 2000) = 6000 ms, and all of it counts in the response
                // time.
                Thread.sleep(parameters.getRetryInterval());
                reachable = address.isReachable(parameters.getRetryTimeout());
            }
            context.setReachableByIcmp(reachable);
        }
        catch (Exception ex)
        {
            // A failed lookup or reachability check is stored on the context, not thrown, so the
            // host is still counted and handed out.
            context.setException(ex);
        }
        context.setIcmpResponseTime(System.currentTimeMillis() - startTime);
        completedResponses.add(context);
        // The first flag means unreachable with no error; the second means the ping failed with an
        // exception.
        netStats.hostDone(!context.isReachableByIcmp() && context.getException() == null, context.getException() != null);
        responses.add(context);
        // The permit is released last, so the next ping starts only after this result is visible
        // to next().
        pingsRunning.release();
    }

    @Override
    public boolean mightHaveNext()
    {
        // With 5 hosts, this turns false once next() has returned the fifth non-null context.
        return !cancelled && hostsTaken < netStats.getTotalHosts();
    }

    @Override
    public ICMPContext next()
    {
        try
        {
            // After pingTime with no finished host this is null, and hostsTaken stays the same.
            ICMPContext context = responses.poll(parameters.getPingTime(), TimeUnit.MILLISECONDS);
            if (context != null)
                hostsTaken++;
            return context;
        }
        catch (InterruptedException ex)
        {
            // The interrupt flag is restored so the caller still sees it; null then means the same
            // as a timeout.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Override
    public NetStats getNetStats()
    {
        return netStats;
    }

    @Override
    public Collection<ICMPContext> getCompletedICMPResponses()
    {
        return completedResponses;
    }

    @Override
    public void cancelICMPTask()
    {
        cancelled = true;
        // The logged count is total minus done, so in-flight pings are included; for example, 256
        // total with 40 done logs 216.
        logger.info("ICMP task cancelled: {} of {} hosts not pinged", netStats.getTotalHosts() - netStats.getHostsDone(), netStats.getTotalHosts());
    }
}
