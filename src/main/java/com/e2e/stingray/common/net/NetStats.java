/*
 * Counts the finished hosts of one run against a fixed total, with how many timed out or threw,
 * and when the counts last changed. Callers report each host through hostDone and read through the
 * getters; every method but getTotalHosts is synchronized on the instance.
 */
package com.e2e.stingray.common.net;

/**
 * Live counters of one ping run.
 */
public class NetStats
{
    private final int totalHosts;
    private int hostsDone;
    private int hostsTimedOut;
    private int hostsThrewException;
    /**
     * Set at construction, so before any host finishes it shows when the run was created.
     */
    private long statusLastChangedTime = System.currentTimeMillis();

    public NetStats(int totalHosts)
    {
        this.totalHosts = totalHosts;
    }

    public int getTotalHosts()
    {
        return totalHosts;
    }

    public synchronized int getHostsDone()
    {
        return hostsDone;
    }

    public synchronized int getHostsTimedOut()
    {
        return hostsTimedOut;
    }

    public synchronized int getHostsThrewException()
    {
        return hostsThrewException;
    }

    public synchronized long getStatusLastChangedTime()
    {
        return statusLastChangedTime;
    }

    public synchronized double getPercentComplete()
    {
        // With no hosts the run counts as complete; otherwise 3 of 8 done gives 37.5.
        return totalHosts == 0 ? 100 : 100.0 * hostsDone / totalHosts;
    }

    /**
     * Counts one host as done; timedOut and threwException tell how it ended.
     */
    public synchronized void hostDone(boolean timedOut, boolean threwException)
    {
        hostsDone++;
        if (timedOut)
            hostsTimedOut++;
        if (threwException)
            hostsThrewException++;
        // Stamped on every finished host, so it shows when the counts last moved.
        statusLastChangedTime = System.currentTimeMillis();
    }

    @Override
    public synchronized String toString()
    {
        return "NetStats(done " + hostsDone + " of " + totalHosts + ", timed out " + hostsTimedOut
            + ", threw exception " + hostsThrewException + ")";
    }
}
