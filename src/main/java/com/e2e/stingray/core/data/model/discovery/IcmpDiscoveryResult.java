/*
 * Progress report of one discovery request, keyed by its request id, with the devices found, a
 * progress figure and a completion flag; DiscoveryService upserts it into discovery_results.
 */
package com.e2e.stingray.core.data.model.discovery;

import com.e2e.stingray.core.data.model.device.Device;

import java.io.Serializable;
import java.util.List;

public class IcmpDiscoveryResult implements Serializable
{
    private final String requestId;
    /**
     * Null until setDevices is called; toJson then writes JSON null into the devices column.
     */
    private List<Device> devices;
    private double progress;
    private boolean complete;

    public IcmpDiscoveryResult(String requestId)
    {
        this.requestId = requestId;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public List<Device> getDevices()
    {
        return devices;
    }

    public void setDevices(List<Device> devices)
    {
        this.devices = devices;
    }

    public double getProgress()
    {
        return progress;
    }

    public void setProgress(double progress)
    {
        this.progress = progress;
    }

    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }
}
