/*
 * Application entry point that starts and stops the named ICMP service through the parent CDI
 * application lifecycle. main starts a fresh instance. startService and stopService act on one
 * shared static instance, so a stop reaches the same object that was started. startApp and stopApp
 * are the hooks that delegate to the injected service.
 */
package com.e2e.stingray.service.icmp.service;

import com.e2e.stingray.common.cdi.CdiApplication;
import com.e2e.stingray.core.service.icmp.IcmpService;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IcmpServiceApp extends CdiApplication {
    private static final Logger logger = LoggerFactory.getLogger(IcmpServiceApp.class);

    private static final IcmpServiceApp service = new IcmpServiceApp();

    @Inject
    @Named("icmpService")
    private IcmpService icmpService;

    public IcmpServiceApp()
    {
    }

    public static void main(String[] args)
    {
        new IcmpServiceApp().start();
    }

    @Override
    public void startApp() {
        logger.info("starting ICMP Service");
        icmpService.start();
        logger.info("ICMP Service started");
    }

    @Override
    public void stopApp() {
        icmpService.stop();
        logger.info("ICMP Service stopped");
    }

    public static void startService(String[] args)
    {
        service.start();
    }

    public static void stopService(String[] args)
    {
        service.stop();
    }
}
