/*
 * Saves discovery progress into discovery_results, one row per request id.
 */
package com.e2e.stingray.core.service.discovery;

import com.e2e.stingray.core.data.model.discovery.IcmpDiscoveryResult;
import com.e2e.stingray.core.service.Stingray;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class DiscoveryService
{
    @Inject
    private Stingray stingray;

    public void addOrUpdateDiscoveryResult(IcmpDiscoveryResult result)
    {
        // ON CONFLICT turns a repeat report for the same request id into an update of its
        // progress, completion and devices.
        stingray.update("INSERT INTO discovery_results (request_id, progress, complete, devices) VALUES (?, ?, ?, ?::jsonb) "
                + "ON CONFLICT (request_id) DO UPDATE SET progress = EXCLUDED.progress, complete = EXCLUDED.complete, devices = EXCLUDED.devices",
            result.getRequestId(), result.getProgress(), result.isComplete(), Stingray.toJson(result.getDevices()));
    }
}
