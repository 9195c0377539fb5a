/*
 * Base for ICMP pipelines. initialize stores the input queue through the subclass, creates a fresh
 * unbounded output queue, and has the subclass build the IcmpResults tied to both. It must
 * therefore run before execute or shutdownNow, both of which use those results. shutdownNow
 * releases waiters by draining the results latch and then stops the dispatching executor. finalize
 * also stops that executor when the pipeline is collected.
 */
package com.e2e.stingray.service.icmp.pipeline;

import com.e2e.stingray.core.service.icmp.ICMPContext;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IcmpPipeline<K>
{
    private static final Logger logger = LoggerFactory.getLogger(IcmpPipeline.class);

    protected final ExecutorService icmpDispatchingService =
        Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
            .setNameFormat("pn-icmp-pipeline-%d")
            .setDaemon(true).build());

    protected BlockingQueue<ICMPContext> outputQueue;
    protected IcmpResults results;

    public void initialize(K inputQueue)
    {
        setInputQueue(inputQueue);
        this.outputQueue = new LinkedBlockingDeque<>();
        results = createIcmpResultsInstance(inputQueue, outputQueue);
    }

    abstract public K getInputQueue();

    abstract public void setInputQueue(K inputQueue);

    abstract protected IcmpResults createIcmpResultsInstance(K inputQueue, BlockingQueue<ICMPContext> outputQueue);

    abstract public IcmpResults execute();

    public void shutdownNow()
    {
        // The latch is drained first, so anyone blocked in await is released before any running
        // task is interrupted.
        results.decrementCountDownLatchToZero();
        icmpDispatchingService.shutdownNow();
    }

    @Override
    protected void finalize() throws Throwable
    {
        if (icmpDispatchingService != null)
            icmpDispatchingService.shutdownNow();

        super.finalize();
    }

}
