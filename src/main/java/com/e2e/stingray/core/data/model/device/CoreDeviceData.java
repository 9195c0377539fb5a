/*
 * String keys for a device's data map, so the code that writes an attribute and the code that
 * reads it use the same spelling; interface fields are implicitly public static final.
 */
package com.e2e.stingray.core.data.model.device;

/**
 * Keys of a device's data map.
 */
public interface CoreDeviceData
{
    String IP_ADDRESS = "ipAddress";
    String NAME = "name";
    String ROLE = "role";
    String IS_ICMP_DEVICE = "isIcmpDevice";
    String SERIAL_NUMBER = "serialNumber";
    String MODEL_NUMBER = "modelNumber";
    String MAC_ADDRESS = "macAddress";
    String AVAILABILITY = "availability";
    String AVAILABLE = "available";
    String RESPONSE_TIME = "responseTime";
    String LAST_POLL_TIME = "lastPollTime";
}
