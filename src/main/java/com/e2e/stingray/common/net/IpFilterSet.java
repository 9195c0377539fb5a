/*
 * Parses IPv4 entries into inclusive ranges of unsigned 32-bit values held as longs, and expands
 * those ranges back into dotted address strings. getIpList walks every address of each range in
 * entry order and drops those covered by another set's ranges. A bad address, prefix or reversed
 * range makes the constructor throw IllegalArgumentException.
 */
package com.e2e.stingray.common.net;

import com.google.common.net.InetAddresses;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of IPv4 addresses given as entries: an address, a range "a-b" or a CIDR block "a/n".
 */
public class IpFilterSet
{
    /** each range holds its first and last address as unsigned values */
    private final List<long[]> ranges = new ArrayList<>();

    public IpFilterSet(List<String> entries)
    {
        if (entries != null)
        {
            for (String entry : entries)
                ranges.add(parse(entry.trim()));
        }
    }

    /**
     * The addresses of this set in the order of its entries, less those in exclude.
     */
    public List<String> getIpList(IpFilterSet exclude)
    {
        // LinkedHashSet drops addresses repeated by overlapping entries while keeping the order in
        // which each was first seen.
        Set<String> ips = new LinkedHashSet<>();
        for (long[] range : ranges)
        {
            for (long ip = range[0]; ip <= range[1]; ip++)
            {
                if (!exclude.contains(ip))
                    ips.add(InetAddresses.fromInteger((int) ip).getHostAddress());
            }
        }
        return new ArrayList<>(ips);
    }

    private boolean contains(long ip)
    {
        return ranges.stream().anyMatch(range -> ip >= range[0] && ip <= range[1]);
    }

    private static long[] parse(String entry)
    {
        int slash = entry.indexOf('/');
        int dash = entry.indexOf('-');
        if (slash >= 0)
        {
            int prefix = Integer.parseInt(entry.substring(slash + 1));
            if (prefix < 0 || prefix > 32)
                throw new IllegalArgumentException("Bad prefix length: " + entry);
            long size = 1L << (32 - prefix);
            long first = toLong(entry.substring(0, slash)) & -size;
            return new long[]{first, first + size - 1};
        }
        // Without a slash, "a-b" gives its two ends and a lone address gives a one-address range.
        long[] range = dash >= 0
            ? new long[]{toLong(entry.substring(0, dash)), toLong(entry.substring(dash + 1))}
            : new long[]{toLong(entry), toLong(entry)};
        if (range[0] > range[1])
            throw new IllegalArgumentException("Bad range: " + entry);
        return range;
    }

    private static long toLong(String ip)
    {
        InetAddress address = InetAddresses.forString(ip.trim());
        if (!(address instanceof Inet4Address))
            throw new IllegalArgumentException("Not an IPv4 address: " + ip);
        return Integer.toUnsignedLong(InetAddresses.coerceToInteger(address));
    }
}
