/*
 * Collects what pinging one host found: the resolved address, whether it answered, any exception
 * and the response time. The host is fixed at construction; the other fields start as null, false
 * or zero until set.
 */
package com.e2e.stingray.core.service.icmp;

/**
 * The outcome of pinging one host.
 */
public class ICMPContext
{
    private final String host;
    private String hostAddress;
    private boolean reachableByIcmp;
    /**
     * Null unless a failure was recorded with setException.
     */
    private Exception exception;
    private long icmpResponseTime;

    public ICMPContext(String host)
    {
        this.host = host;
    }

    public String getHost()
    {
        return host;
    }

    public String getHostAddress()
    {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress)
    {
        this.hostAddress = hostAddress;
    }

    public boolean isReachableByIcmp()
    {
        return reachableByIcmp;
    }

    public void setReachableByIcmp(boolean reachableByIcmp)
    {
        this.reachableByIcmp = reachableByIcmp;
    }

    public Exception getException()
    {
        return exception;
    }

    public void setException(Exception exception)
    {
        this.exception = exception;
    }

    public long getIcmpResponseTime()
    {
        return icmpResponseTime;
    }

    public void setIcmpResponseTime(long icmpResponseTime)
    {
        this.icmpResponseTime = icmpResponseTime;
    }
}
