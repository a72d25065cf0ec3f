/*
 * Defines the four overwrite setting codes, their display order and the label resource for each;
 * getCodes supplies the order, and toDisplayNames turns a list of codes into labels index for
 * index.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;

import com.draratro.tvsideview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverwriteValues {

    public static final String OVERWRITE_CODE_0 = "0";

    public static final String OVERWRITE_CODE_1 = "1";

    public static final String OVERWRITE_CODE_4 = "4";

    public static final String OVERWRITE_CODE_7 = "7";

    /**
     * The codes are not consecutive (0, 1, 4, 7), so a choice-list index has to be mapped back
     * through this list rather than parsed as the code; e.g. index 2 is code "4".
     */
    public static final List<String> CODES = Collections.unmodifiableList(new ArrayList<String>() {
        private static final long serialVersionUID = 1L;
        {
            add(OVERWRITE_CODE_0);
            add(OVERWRITE_CODE_1);
            add(OVERWRITE_CODE_4);
            add(OVERWRITE_CODE_7);
        }
    });

    // code -> string resource id
    public static final Map<String, Integer> DISPLAY_STRING_IDS = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            // Code 0 reuses the auto-remove off label.
            put(OVERWRITE_CODE_0, R.string.auto_remove_off);
            put(OVERWRITE_CODE_1, R.string.overwrite_code_1);
            put(OVERWRITE_CODE_4, R.string.overwrite_code_4);
            put(OVERWRITE_CODE_7, R.string.overwrite_code_7);
        }
    });

    /**
     * A code not in DISPLAY_STRING_IDS throws NullPointerException when the null lookup is unboxed
     * for getString.
     */
    public static List<String> toDisplayNames(Context context, List<String> codes)
    {
        List<String> names = new ArrayList<String>();
        for (String code : codes) {
            names.add(context.getString(DISPLAY_STRING_IDS.get(code)));
        }
        return names;
    }

    public static List<String> getCodes() {
        return CODES;
    }

}
