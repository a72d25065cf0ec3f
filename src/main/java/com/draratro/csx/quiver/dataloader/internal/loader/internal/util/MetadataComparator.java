/*
 * Orders JSON metadata objects by integer "updated" value, largest first.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.util;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

public class MetadataComparator implements Comparator<JSONObject>, Serializable {

    private static final String KEY_NAME = "updated";

    @Override
    public int compare(@NonNull JSONObject obj1, @NonNull JSONObject obj2) {
        // sort by newest order
        final int diff1 = obj1.optInt(KEY_NAME, -1);
        final int diff2 = obj2.optInt(KEY_NAME, -1);

        if (diff1 > diff2) {
            return -1;
        } else if (diff1 < diff2) {
            return 1;
        } else {
            return 0;
        }
    }
}
