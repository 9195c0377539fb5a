/*
 * Holds a fixed id and a mutable map of named attributes.
 */
package com.e2e.stingray.core.data.model.device;

import java.util.HashMap;
import java.util.Map;

public class DeviceObject
{
    private final String id;
    private final Map<String, Object> data = new HashMap<>();

    public DeviceObject(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers go straight into this object.
     */
    public Map<String, Object> getData()
    {
        return data;
    }

    public void setData(String key, Object value)
    {
        data.put(key, value);
    }

    public String getDataAsString(String key)
    {
        // A missing key and a null value both give null; other values go through toString, so the
        // number 12 returns "12".
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }
}
