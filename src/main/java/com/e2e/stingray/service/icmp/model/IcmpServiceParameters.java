/*
 * Builds ICMP parameters from two configurations. Timeout, ping delay, retry timeout, retry
 * interval, retry count and ping time come from the ICMP configuration, and the thread count comes
 * from the ping service configuration, in the parent constructor's argument order.
 */
package com.e2e.stingray.service.icmp.model;

import com.e2e.stingray.core.data.model.configuration.IcmpConfiguration;
import com.e2e.stingray.core.data.model.configuration.PingServiceConfiguration;
import com.e2e.stingray.core.service.icmp.ICMPParameters;

public class IcmpServiceParameters extends ICMPParameters{
  public IcmpServiceParameters(IcmpConfiguration icmpConfiguration, PingServiceConfiguration pingServiceConfiguration) {
    super(icmpConfiguration.getTimeout(),
      icmpConfiguration.getPingDelay(),
      icmpConfiguration.getRetryTimeout(),
      icmpConfiguration.getRetryInterval(),
      icmpConfiguration.getRetryCount(),
      pingServiceConfiguration.getNumThreads(),
      icmpConfiguration.getPingTime());
  }
}
