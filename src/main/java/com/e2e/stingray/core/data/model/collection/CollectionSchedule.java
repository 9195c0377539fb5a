/*
 * Holds one row of collection_schedules: which collector to run for which service, and the period
 * that CollectionSchedulerService uses in milliseconds as both first delay and interval.
 */
package com.e2e.stingray.core.data.model.collection;

public class CollectionSchedule
{
    private final String collector;
    private final String service;
    private final long period;

    public CollectionSchedule(String collector, String service, long period)
    {
        this.collector = collector;
        this.service = service;
        this.period = period;
    }

    public String getCollector()
    {
        return collector;
    }

    public String getService()
    {
        return service;
    }

    public long getPeriod()
    {
        return period;
    }
}
