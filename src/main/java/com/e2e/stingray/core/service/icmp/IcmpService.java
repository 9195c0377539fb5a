/*
 * A service that can be started and stopped, nothing more.
 */
package com.e2e.stingray.core.service.icmp;

public interface IcmpService
{
    void start();

    void stop();
}
