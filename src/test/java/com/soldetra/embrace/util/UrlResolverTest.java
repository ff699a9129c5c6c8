package com.soldetra.embrace.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverTest {
    private final UrlResolver resolver = new UrlResolver("https://env.example/");

    @Test
    public void relativeAndSameHostAreInternalOtherHostsExternal() {
        assertFalse(resolver.isExternal("/Mobile/Timeline"));
        assertFalse(resolver.isExternal("https://env.example/Mobile/Timeline"));
        // Only the exact host is internal; a subdomain counts as external.
        assertTrue(resolver.isExternal("https://sub.env.example/Mobile/Timeline"));
    }

    @Test
    public void toAbsoluteUrlResolvesPathsKeepingQueryAndLeavesAbsoluteUrls() {
        // The query is kept as written, so %26 stays encoded rather than splitting the q value.
        assertEquals("https://env.example/Mobile/Search?q=a%26b&p=2", resolver.toAbsoluteUrl("/Mobile/Search?q=a%26b&p=2"));
        assertEquals("https://other.example/x?y=1", resolver.toAbsoluteUrl("https://other.example/x?y=1"));
    }
}
