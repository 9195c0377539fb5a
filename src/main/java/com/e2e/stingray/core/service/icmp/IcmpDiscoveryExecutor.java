package com.e2e.stingray.core.service.icmp;

import javax.enterprise.context.ApplicationScoped;

/**
 * The pool that discovery pings on.
 */
@ApplicationScoped
public class IcmpDiscoveryExecutor extends ICMPExecutor
{
}
