/*
 * Wraps a wall-clock instant in epoch milliseconds; instances come only from now(), since the
 * constructor is private.
 */
package com.e2e.stingray.core.data.model.data;

public class Timestamp
{
    private final long epochMillis;

    private Timestamp(long epochMillis)
    {
        this.epochMillis = epochMillis;
    }

    public static Timestamp now()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    public long asEpochMillis()
    {
        return epochMillis;
    }
}
