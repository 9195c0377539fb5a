/*
 * Serializable request to cancel the discovery run whose request id it carries.
 */
package com.e2e.stingray.core.data.model.discovery;

import java.io.Serializable;

public class CancelDiscoveryRequest implements Serializable
{
    private final String requestId;

    public CancelDiscoveryRequest(String requestId)
    {
        this.requestId = requestId;
    }

    public String getRequestId()
    {
        return requestId;
    }
}
