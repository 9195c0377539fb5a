/*
 * Serializable request naming one device by its id, so it can be sent in serialized form.
 */
package com.e2e.stingray.core.data.model.collection;

import java.io.Serializable;

public class IcmpCollectionRequest implements Serializable
{
    private final String deviceId;

    public IcmpCollectionRequest(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getDeviceId()
    {
        return deviceId;
    }
}
