package com.e2e.stingray.core.service.icmp;

import com.e2e.stingray.common.net.NetStats;

import java.util.Collection;

/**
 * The hosts of one ping run, handed out as they finish.
 */
public interface ICMPResponseQueueInterface
{
    /**
     * True while hosts remain to be taken and the run is not cancelled.
     */
    boolean mightHaveNext();

    /**
     * The next finished host, or null when none finishes within the ping time.
     */
    ICMPContext next();

    NetStats getNetStats();

    Collection<ICMPContext> getCompletedICMPResponses();

    /**
     * Stops the pings that have not started yet.
     */
    void cancelICMPTask();
}
