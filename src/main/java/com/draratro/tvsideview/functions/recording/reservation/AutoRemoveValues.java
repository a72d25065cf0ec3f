/*
 * Defines the two auto-remove setting codes, their fixed order for choice lists, and the string
 * resource shown for each; callers get the order from getCodes and turn it into labels with
 * toDisplayNames.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;

import com.draratro.tvsideview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoRemoveValues {

    public static final String AUTO_REMOVE_CODE_0 = "0";

    public static final String AUTO_REMOVE_CODE_1 = "1";

    public static final List<String> CODES = Collections.unmodifiableList(new ArrayList<String>() {
        private static final long serialVersionUID = 1L;
        {
            add(AUTO_REMOVE_CODE_0);
            add(AUTO_REMOVE_CODE_1);
        }
    });

    // code -> string resource id
    public static final Map<String, Integer> DISPLAY_STRING_IDS = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put(AUTO_REMOVE_CODE_0, R.string.auto_remove_off);
            put(AUTO_REMOVE_CODE_1, R.string.auto_remove_on);
        }
    });

    /**
     * Builds labels in the same order as the codes, so index i of the result matches index i of
     * codes; a code missing from DISPLAY_STRING_IDS gives a null lookup that throws
     * NullPointerException when unboxed for getString.
     */
    public static List<String> toDisplayNames(Context context, List<String> codes) {
        List<String> names = new ArrayList<String>();
        for (String code : codes) {
            names.add(context.getString(DISPLAY_STRING_IDS.get(code)));
        }
        return names;
    }

    public static List<String> getCodes()
    {
        return CODES;
    }

}
