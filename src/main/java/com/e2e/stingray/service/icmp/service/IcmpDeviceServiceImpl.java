/*
 * Keeps an in-memory map of ICMP-managed devices keyed by id, guarded by a read-write lock.
 * Lookups can run in parallel, while loads, updates and removals are exclusive. loadDevices
 * replaces the map with the devices the device service returns for the icmp service. getDevice can
 * fetch a single missing device and keeps it only if its managed service is icmp.
 * addOrUpdateDevice removes blacked-out devices instead of storing them.
 */
package com.e2e.stingray.service.icmp.service;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.service.device.DeviceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class IcmpDeviceServiceImpl implements IcmpDeviceService {

    private static final Logger logger = LoggerFactory.getLogger(IcmpDeviceServiceImpl.class);

    @Inject
    private DeviceService deviceService;

    /**
     * HashMap is not thread-safe, so every read and write goes through rwLock.
     */
    private final Map<String, Device> devices = new HashMap<>();
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    @Override
    public void loadDevices()
    {
        rwLock.writeLock().lock();
        try
        {
            retrieveDevices();
        }
        finally
        {
            rwLock.writeLock().unlock();
        }
    }

    @Override
    public void unloadDevices()
    {
        rwLock.writeLock().lock();
        try
        {
            devices.clear();
        }
        finally
        {
            rwLock.writeLock().unlock();
        }
    }

    @Override
    public List<Device> getDevices()
    {
        rwLock.readLock().lock();
        try
        {
            // Returns a snapshot copy, so callers can iterate without holding the lock and later
            // map changes do not affect it.
            return new ArrayList<>(devices.values());
        }
        finally
        {
            rwLock.readLock().unlock();
        }
    }

    @Override
    public boolean deviceExists(String deviceId)
    {
        rwLock.readLock().lock();
        try
        {
            return devices.get(deviceId) != null;
        }
        finally
        {
            rwLock.readLock().unlock();
        }
    }

    @Override
    public Device getDevice(String deviceId, boolean reloadIfMissing)
    {
        rwLock.readLock().lock();
        try
        {
            Device device = devices.get(deviceId);

            if ((device != null) || !reloadIfMissing) return device;

            // The read lock is released first because ReentrantReadWriteLock cannot upgrade a read
            // lock to a write lock. Taking the write lock in reloadDevice while still reading
            // would block forever.
            rwLock.readLock().unlock();

            try
            {
                reloadDevice(deviceId);
            }
            finally
            {
                // Reacquired, even when the reload throws, so the unlock in finally stays
                // balanced; the recursive call with false never reloads again.
                rwLock.readLock().lock();
            }

            // Another thread may change the map between unlock and relock, so the lookup is
            // repeated. Passing false returns null if the device is still absent.
            return getDevice(deviceId, false);
        }
        finally
        {
            rwLock.readLock().unlock();
        }
    }

    @Override
    public void addOrUpdateDevice(Device device)
    {
        rwLock.writeLock().lock();
        try
        {
            if (device.isBlackedOut())
            {
                logger.debug("device not found...removing from authorized devices");
                // removeDevice takes the write lock again, which works because the lock is
                // reentrant for the holding thread.
                removeDevice(device.getId());
            }
            else
            {
                devices.put(device.getId(), device);
            }
        }
        finally
        {
            rwLock.writeLock().unlock();
        }
    }

    @Override
    public void removeDevice(String deviceId)
    {
        rwLock.writeLock().lock();
        try
        {
            Device device = devices.get(deviceId);

            if (device != null)
                devices.remove(deviceId);
        }
        finally
        {
            rwLock.writeLock().unlock();
        }
    }

    private void retrieveDevices()
    {
        // Clearing first drops devices the service no longer returns. If retrieval then throws,
        // the map is left empty or partly filled.
        devices.clear();

        Iterable<Device> icmpDevices = deviceService.retrieveDevicesByService("icmp");

        icmpDevices.forEach(d -> devices.put(d.getId(), d));
        logger.info("loaded {} icmp devices", devices.size());
    }

    // Should only be executed while the write lock is held
    private void retrieveDevice(String deviceId)
    {
        Device device = deviceService.retrieveDevice(deviceId);

        // A null device, or one managed by another service, is not stored, so getDevice then
        // returns null.
        if ((device != null) && "icmp".equals(device.getManagedService()))
        {
            devices.put(device.getId(), device);
        }
    }

    private void reloadDevice(String deviceId)
    {
        rwLock.writeLock().lock();
        try
        {
            Device device = devices.get(deviceId);

            // Checked again under the write lock because another thread may have stored the device
            // after the read lock was dropped.
            if (device == null)
            {
                retrieveDevice(deviceId);
            }
        }
        finally
        {
            rwLock.writeLock().unlock();
        }
    }

}
