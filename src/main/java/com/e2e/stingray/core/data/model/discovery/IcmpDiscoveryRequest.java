/*
 * Serializable discovery request: a request id with one list of IP entries to include and another
 * to exclude.
 */
package com.e2e.stingray.core.data.model.discovery;

import java.io.Serializable;
import java.util.List;

public class IcmpDiscoveryRequest implements Serializable
{
    private final String requestId;
    private final List<String> includeIps;
    private final List<String> excludeIps;

    public IcmpDiscoveryRequest(String requestId, List<String> includeIps, List<String> excludeIps)
    {
        // The lists are kept as passed, not copied, so later changes to them show through the
        // getters.
        this.requestId = requestId;
        this.includeIps = includeIps;
        this.excludeIps = excludeIps;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public List<String> getIncludeIps()
    {
        return includeIps;
    }

    public List<String> getExcludeIps()
    {
        return excludeIps;
    }
}
