/*
 * Unchecked exception for ICMP service failures, so callers need not declare it. Its constructors
 * mirror those of RuntimeException.
 */
package com.e2e.stingray.service.icmp.service;

public class IcmpServiceException extends RuntimeException
{
    public IcmpServiceException()
    {

    }

    public IcmpServiceException(String message)
    {
        super(message);
    }

    public IcmpServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IcmpServiceException(Throwable cause)
    {
        super(cause);
    }
}
