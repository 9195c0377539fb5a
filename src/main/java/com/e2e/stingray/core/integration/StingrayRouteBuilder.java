/*
 * Gives a route builder start and stop steps around the CamelContext held by the injected
 * AbstractCamelBootStrap. start(String[]) adds this builder's routes to that context and then
 * starts the listed ids in order; stop() later stops the same ids.
 */
package com.e2e.stingray.core.integration;

import com.e2e.stingray.core.service.ServiceException;

import javax.inject.Inject;

import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes that a service adds to the CamelContext and starts when it starts, and stops with it.
 */
public abstract class StingrayRouteBuilder extends RouteBuilder
{
    private static final Logger logger = LoggerFactory.getLogger(StingrayRouteBuilder.class);

    @Inject
    private AbstractCamelBootStrap camelBootStrap;

    private String[] routeIds = {};

    public abstract void start();

    public void start(String[] routeIds)
    {
        // Stored before routes are added, so stop() still covers these ids if starting fails
        // partway.
        this.routeIds = routeIds;
        try
        {
            camelBootStrap.getCamelContext().addRoutes(this);
            for (String routeId : routeIds)
            {
                camelBootStrap.getCamelContext().getRouteController().startRoute(routeId);
                logger.info("route {} started", routeId);
            }
        }
        catch (Exception ex)
        {
            // Any failure in adding or starting ends the loop, so routes started before it stay
            // running.
            throw new ServiceException("Could not start routes " + String.join(", ", routeIds), ex);
        }
    }

    public void stop()
    {
        // Each id is stopped on its own, so one failure is logged and the rest still stop; if
        // start was never called the array is empty and nothing happens.
        for (String routeId : routeIds)
        {
            try
            {
                camelBootStrap.getCamelContext().getRouteController().stopRoute(routeId);
                logger.info("route {} stopped", routeId);
            }
            catch (Exception ex)
            {
                logger.warn("could not stop route {}: {}", routeId, ex.toString());
            }
        }
    }
}
