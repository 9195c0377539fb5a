/*
 * Holds the thread count stored under configuration id "pingService".
 */
package com.e2e.stingray.core.data.model.configuration;

public class PingServiceConfiguration
{
    private int numThreads;

    public int getNumThreads()
    {
        return numThreads;
    }
}
