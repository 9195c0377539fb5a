/*
 * Checks how an include list is expanded into single IPv4 addresses and how an exclude list
 * removes addresses from it.
 */
package com.e2e.stingray.common.net;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class IpFilterSetTest
{
    private static List<String> ips(List<String> include, List<String> exclude)
    {
        return new IpFilterSet(include).getIpList(new IpFilterSet(exclude));
    }

    @Test
    void expandsAddressesRangesAndCidrBlocksLessExclusions()
    {
        assertEquals(Arrays.asList("10.0.0.254", "10.0.0.255", "10.0.1.0", "10.0.1.2", "192.168.1.9"),
            ips(Arrays.asList("10.0.0.254-10.0.1.2", "192.168.1.9"), Arrays.asList("10.0.1.1", "10.9.9.9")));
        // The /29 is widened from .12 to its whole block, .8 to .15; dropping .12 leaves 7 of the
        // 8 addresses.
        assertEquals(Arrays.asList("127.0.0.8", "127.0.0.9", "127.0.0.10", "127.0.0.11", "127.0.0.13", "127.0.0.14", "127.0.0.15"),
            ips(Collections.singletonList("127.0.0.12/29"), Collections.singletonList("127.0.0.12")));
        // A null exclude list is accepted, and a /24 yields all 256 addresses, including .0 and
        // .255.
        assertEquals(256, ips(Collections.singletonList("127.0.0.0/24"), null).size());
        // The /30 covers .0 to .3, so it removes the whole .1 to .3 range.
        assertEquals(Collections.emptyList(), ips(Collections.singletonList("127.0.0.1-127.0.0.3"), Collections.singletonList("127.0.0.0/30")));
    }

    @Test
    void rejectsBadEntries()
    {
        // The cases are a non-numeric octet, a reversed range, a prefix over 32, an IPv6 address
        // and an empty entry.
        for (String entry : Arrays.asList("127.0.0.x", "127.0.0.5-127.0.0.1", "127.0.0.0/33", "::1", ""))
            assertThrows(IllegalArgumentException.class, () -> new IpFilterSet(Collections.singletonList(entry)), entry);
    }
}
