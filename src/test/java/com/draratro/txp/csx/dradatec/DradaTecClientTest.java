/*
 * Checks that parseMetaProgramInfo reads a program's categories list from JSON that has no
 * recommendations field.
 */
package com.draratro.txp.csx.dradatec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Program info read from the metadata service's JSON. */
@RunWith(RobolectricTestRunner.class)
public class DradaTecClientTest {

    @Test
    public void categoriesAreReadWithoutRecommendations() {
        // The JSON holds only an id and one category entry, so parsing must not require
        // recommendations to be present.
        MetaProgramInfo info = DradaTecClient.parseMetaProgramInfo(
                "{\"id\":\"p1\",\"categories\":[{\"category\":{\"id\":3,\"value\":\"drama\"}}]}");

        assertEquals(1, info.categories.size());
        assertEquals("drama", info.categories.get(0).category.value);
    }
}
