/*
 * Contract for running availability collection over a device list on behalf of an ICMP collector.
 */
package com.e2e.stingray.service.icmp.service;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.service.icmp.collectors.IcmpCollector;

import java.util.List;

public interface IcmpCollectionService
{
    void runAvailabilityCollection(IcmpCollector icmpCollector, List<Device> devices);
}
