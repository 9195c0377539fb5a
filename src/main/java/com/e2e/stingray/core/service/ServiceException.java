/*
 * Unchecked exception that wraps a checked cause with a message.
 */
package com.e2e.stingray.core.service;

public class ServiceException extends RuntimeException
{
    public ServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
