package com.e2e.stingray.core.service.icmp;

/**
 * Times in milliseconds. The first try waits timeout; up to retryCount more tries wait retryTimeout
 * each, retryInterval apart; pingDelay passes between starting hosts; at most numThreads of a run's
 * pings run at once; next() waits at most pingTime.
 */
public class ICMPParameters
{
    private final int timeout;
    private final int pingDelay;
    private final int retryTimeout;
    private final int retryInterval;
    private final int retryCount;
    private final int numThreads;
    private final int pingTime;

    public ICMPParameters(int timeout, int pingDelay, int retryTimeout, int retryInterval, int retryCount, int numThreads, int pingTime)
    {
        this.timeout = timeout;
        this.pingDelay = pingDelay;
        this.retryTimeout = retryTimeout;
        this.retryInterval = retryInterval;
        this.retryCount = retryCount;
        this.numThreads = numThreads;
        this.pingTime = pingTime;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public int getPingDelay()
    {
        return pingDelay;
    }

    public int getRetryTimeout()
    {
        return retryTimeout;
    }

    public int getRetryInterval()
    {
        return retryInterval;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public int getNumThreads()
    {
        return numThreads;
    }

    public int getPingTime()
    {
        return pingTime;
    }
}
