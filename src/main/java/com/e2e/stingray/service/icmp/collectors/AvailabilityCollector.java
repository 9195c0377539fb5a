/*
 * Runs availability collection for the given devices through the shared static ICMP collection
 * service. The schedule argument is not used.
 */
package com.e2e.stingray.service.icmp.collectors;

import com.e2e.stingray.core.data.model.collection.CollectionSchedule;
import com.e2e.stingray.core.data.model.device.Device;

import java.util.List;

public class AvailabilityCollector extends IcmpCollector
{
    @Override
    public void run(CollectionSchedule schedule, List<Device> devices)
    {
        collectionService.runAvailabilityCollection(this, devices);
    }
}
