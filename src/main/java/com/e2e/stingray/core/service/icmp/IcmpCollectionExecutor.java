package com.e2e.stingray.core.service.icmp;

import javax.enterprise.context.ApplicationScoped;

/**
 * The pool that availability collection pings on.
 */
@ApplicationScoped
public class IcmpCollectionExecutor extends ICMPExecutor
{
}
