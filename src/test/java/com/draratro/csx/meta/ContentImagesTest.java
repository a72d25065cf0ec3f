/*
 * Round-trips a Contributor through Jackson and checks that images read as a JSON object keyed by
 * size are written back as an object keyed the same way.
 */
package com.draratro.csx.meta;

import static org.junit.Assert.assertTrue;

import com.draratro.csx.meta.entity.common.Contributor;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

/** A content's images are written back as a map keyed by their size. */
public class ContentImagesTest {

    @Test
    public void imagesAreWrittenKeyedBySize() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Contributor contributor = mapper.readValue(
                "{\"images\":{\"large\":{\"url\":\"http://example.com/a.jpg\"}}}", Contributor.class);

        String json = mapper.writeValueAsString(contributor);

        // A substring check is used because the other fields' order in the output is not fixed;
        // the JSON doubles as the failure message.
        assertTrue(json, json.contains("\"images\":{\"large\":{"));
    }
}
