package com.e2e.stingray.core.data.model.collection;

import com.e2e.stingray.core.data.model.device.Device;

import java.util.List;

/**
 * A collector runs on the devices of its service each period of its schedule; it is known by its
 * simple class name.
 */
public abstract class Collector
{
    public abstract void run(CollectionSchedule schedule, List<Device> devices);

    public String getName()
    {
        return getClass().getSimpleName();
    }
}
