/*
 * Reads and writes rows of the devices table through Stingray, turning each row into a Device
 * whose data map is filled from the JSONB data column. The lookups share one SELECT prefix and one
 * row mapper.
 */
package com.e2e.stingray.core.service.device;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.service.Stingray;

import java.sql.ResultSet;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class DeviceService
{
    /**
     * Ends in WHERE so each lookup appends its own condition.
     */
    private static final String SELECT_DEVICES = "SELECT id, managed_service, blacked_out, data FROM devices WHERE ";

    @Inject
    private Stingray stingray;

    public Device retrieveDevice(String deviceId)
    {
        List<Device> devices = stingray.query(SELECT_DEVICES + "id = ?", DeviceService::toDevice, deviceId);
        // Null when no row has the id.
        return devices.isEmpty() ? null : devices.get(0);
    }

    public List<Device> retrieveDevicesByService(String service)
    {
        return stingray.query(SELECT_DEVICES + "managed_service = ?", DeviceService::toDevice, service);
    }

    /**
     * Merges the device's data into the stored device's data.
     */
    public void submitObservations(Device device)
    {
        // PostgreSQL's || on jsonb keeps stored keys the device lacks and overwrites those it has,
        // so {"a":1} merged with {"b":2} gives {"a":1,"b":2}.
        stingray.update("UPDATE devices SET data = data || ?::jsonb WHERE id = ?",
            Stingray.toJson(device.getData()), device.getId());
    }

    public void removeDevice(String deviceId)
    {
        stingray.update("DELETE FROM devices WHERE id = ?", deviceId);
    }

    private static Device toDevice(ResultSet resultSet) throws Exception
    {
        Device device = new Device(resultSet.getString("id"));
        device.setManagedService(resultSet.getString("managed_service"));
        device.setBlackedOut(resultSet.getBoolean("blacked_out"));
        // readerForUpdating puts the JSON object's entries into the existing data map instead of
        // building a new one.
        Stingray.MAPPER.readerForUpdating(device.getData()).readValue(resultSet.getString("data"));
        return device;
    }
}
