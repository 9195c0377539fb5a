/*
 * ICMP settings stored under configuration id "icmp"; Stingray.MAPPER fills the private fields
 * directly, since it sees fields of any visibility.
 */
package com.e2e.stingray.core.data.model.configuration;

public class IcmpConfiguration
{
    /**
     * The Integer fields stay null when the stored JSON omits them, while the int fields default
     * to 0.
     */
    private Integer timeout;
    private Integer pingDelay;
    private Integer retryTimeout;
    private Integer retryInterval;
    private int retryCount;
    private int numThreads;
    private int pingTime;

    public Integer getTimeout()
    {
        return timeout;
    }

    public Integer getPingDelay()
    {
        return pingDelay;
    }

    public Integer getRetryTimeout()
    {
        return retryTimeout;
    }

    public Integer getRetryInterval()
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
