/*
 * Reads an Intent from JSON with Jackson and checks that each entry in its extras list becomes the
 * subclass named by its "domain" field, a UriExtra and then a ComponentNameExtra, each keeping its
 * string value.
 */
package com.draratro.csx.meta.entity.deeplink.android;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

/** An intent's extras are read back as the kind their "domain" names. */
public class IntentExtrasTest {

    @Test
    public void uriAndComponentNameExtrasAreRead() throws Exception {
        Intent intent = new ObjectMapper().readValue("{\"extras\":["
                + "{\"domain\":\"UriExtra\",\"key\":\"u\",\"value\":\"http://example.com\"},"
                + "{\"domain\":\"ComponentNameExtra\",\"key\":\"c\",\"value\":\"a/.B\"}]}", Intent.class);

        // If an entry were read as the wrong kind, the cast would throw ClassCastException and
        // fail the test.
        assertEquals("http://example.com", ((UriExtra) intent.extras.get(0)).value);
        assertEquals("a/.B", ((ComponentNameExtra) intent.extras.get(1)).value);
    }
}
