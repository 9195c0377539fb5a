/*
 * Registers the inherited Camel bootstrap as an application-scoped initializer bean, adding no
 * behaviour of its own.
 */
package com.e2e.stingray.service.icmp.integration;

import com.e2e.stingray.common.cdi.Initializer;
import com.e2e.stingray.core.integration.AbstractCamelBootStrap;

import javax.enterprise.context.ApplicationScoped;

@Initializer
@ApplicationScoped
public class CamelBootStrap extends AbstractCamelBootStrap
{

}
