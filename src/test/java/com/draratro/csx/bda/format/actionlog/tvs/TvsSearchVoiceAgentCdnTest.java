/*
 * Reads a search log from JSON with Jackson and checks that its nested action object comes back as
 * a map, with placement readable by key.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.util.Map;

/** A search log read from JSON keeps its action data. */
public class TvsSearchVoiceAgentCdnTest {

    @Test
    public void actionIsReadAsItsOwnData() throws Exception {
        TvsSearchVoiceAgentCdn log = new ObjectMapper().readValue(
                "{\"action\":{\"placement\":\"voice\"}}", TvsSearchVoiceAgentCdn.class);

        assertEquals("voice", ((Map<?, ?>) log.getAction()).get("placement"));
    }
}
