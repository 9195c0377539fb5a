package com.e2e.stingray.service.icmp.integration;

import com.e2e.stingray.core.integration.StingrayRouteBuilder;
import com.e2e.stingray.core.service.icmp.IcmpService;
import com.e2e.stingray.core.service.icmp.IcmpServiceRoute;

import javax.inject.Inject;
import javax.inject.Named;

@IcmpServiceRoute
public class IcmpServiceRoutes extends StingrayRouteBuilder
{
    private static final String ROUTE_ID = "icmpService";

    @Inject
    @Named(ROUTE_ID)
    private IcmpService icmpService;

    @Override
    public void configure()
    {
        // Queue route; asyncConsumer=true with threads() hands each exchange to a thread pool, so the
        // consumer takes the next message (a cancel, say) while discoverDevices still waits.
        from("sjms:" + ROUTE_ID + "?asyncConsumer=true")
            .routeId(ROUTE_ID)
            .threads()
            .bean(icmpService);

        // The db topic subscription feeds the same service bean.
        from("sjms:topic:db?")
            .routeId(ROUTE_ID + ":db")
            .bean(icmpService);
    }

    @Override
    public void start()
    {
        // These IDs must match the routeId values set in configure().
        start(new String[]{ROUTE_ID, ROUTE_ID + ":db"});
    }
}
