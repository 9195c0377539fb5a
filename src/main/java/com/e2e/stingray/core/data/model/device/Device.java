/*
 * A device record: the id and data map of DeviceObject plus the owning service and a blackout
 * flag, which DeviceService fills from the devices table columns.
 */
package com.e2e.stingray.core.data.model.device;

public class Device extends DeviceObject
{
    private String managedService;
    private boolean blackedOut;

    public Device(String id)
    {
        super(id);
    }

    public String getManagedService()
    {
        return managedService;
    }

    public void setManagedService(String managedService)
    {
        this.managedService = managedService;
    }

    public boolean isBlackedOut()
    {
        return blackedOut;
    }

    public void setBlackedOut(boolean blackedOut)
    {
        this.blackedOut = blackedOut;
    }
}
