/*
 * Contract for a cache of ICMP-managed devices: bulk load and unload, lookup with optional reload
 * on a miss, update, and removal.
 */
package com.e2e.stingray.service.icmp.service;

import com.e2e.stingray.core.data.model.device.Device;

import java.util.List;

public interface IcmpDeviceService
{
    void loadDevices();
    void unloadDevices();

    List<Device> getDevices();

    boolean deviceExists(String deviceId);
    Device getDevice(String deviceId, boolean reloadIfMissing);

    void addOrUpdateDevice(Device device);

    void removeDevice(String deviceId);
}
