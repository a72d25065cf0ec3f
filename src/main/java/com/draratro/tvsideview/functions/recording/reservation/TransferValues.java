/*
 * Defines the two transfer settings, preselect and none, folds any incoming value onto one of
 * them, and maps each to its label string resource.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;

import com.draratro.tvsideview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferValues {

    public static final String VALUE_NONE = "none";
    public static final String VALUE_PRESELECT = "preselect";

    /**
     * getAllValues returns this same unmodifiable list, preselect first.
     */
    public static final List<String> ALL_VALUES = Collections.unmodifiableList(new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
        add(VALUE_PRESELECT);
        add(VALUE_NONE);
    }});

    public static String normalizeValue(String value) {
        // Null and none map to none; every other value, such as preselect or an unknown string,
        // maps to preselect.
        if (VALUE_NONE.equals(value) || value == null) {
            return VALUE_NONE;
        } else {
            return VALUE_PRESELECT;
        }
    }

    public static List<String> getLocalizedNames(Context context, List<String> values) {
        ArrayList<String> names = new ArrayList<>();
        for (String value : values) {
            // Each value must have a resource entry; an unknown value gives null, and unboxing it
            // for getString throws NullPointerException.
            names.add(context.getString(resourceIdByValue.get(value)));
        }

        return names;
    }

    public static List<String> getAllValues() {
        return ALL_VALUES;
    }

    public static final Map<String, Integer> resourceIdByValue = Collections.unmodifiableMap(new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
        put(VALUE_PRESELECT, R.string.IDMR_TEXT_WLH_DEFAULT);
        put(VALUE_NONE, R.string.IDMR_TEXT_WLH_OFF);
    }});
}
