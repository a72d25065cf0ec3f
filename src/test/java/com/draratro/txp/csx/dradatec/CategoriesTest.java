/*
 * Checks that two Categories built from identical JSON compare equal, so equality goes by the
 * parsed values and not by object identity.
 */
package com.draratro.txp.csx.dradatec;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Program categories read from the metadata service. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void twoCategoriesWithTheSameValuesAreEqual() throws Exception {
        String json = "{\"maincategory\":{\"id\":1,\"value\":\"drama\"}}";
        Categories a = new Categories(new JSONObject(json));
        Categories b = new Categories(new JSONObject(json));

        assertEquals(a, b);
    }
}
