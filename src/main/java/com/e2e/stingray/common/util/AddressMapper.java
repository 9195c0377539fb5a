package com.e2e.stingray.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches the addresses that host names resolve to, for as long as its time to live.
 */
public final class AddressMapper
{
    private static final Logger logger = LoggerFactory.getLogger(AddressMapper.class);
    private static final long TIME_TO_LIVE = TimeUnit.MINUTES.toMillis(10);

    private static final Map<String, InetAddress> addresses = new ConcurrentHashMap<>();
    private static volatile long cacheStartTime = System.currentTimeMillis();

    private AddressMapper()
    {
    }

    public static InetAddress getAddress(String host) throws UnknownHostException
    {
        InetAddress address = addresses.get(host);
        if (address == null)
        {
            address = InetAddress.getByName(host);
            addresses.put(host, address);
        }
        return address;
    }

    /**
     * Drops the cache once it is older than its time to live.
     */
    public static void checkCacheUpdate()
    {
        if (System.currentTimeMillis() - cacheStartTime > TIME_TO_LIVE)
        {
            logger.debug("address cache expired: dropping {} addresses", addresses.size());
            addresses.clear();
            cacheStartTime = System.currentTimeMillis();
        }
    }
}
