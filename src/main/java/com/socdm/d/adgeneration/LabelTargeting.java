package com.socdm.d.adgeneration;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class LabelTargeting {
    private final ConcurrentHashMap labels = new ConcurrentHashMap();

    /**
     * An empty or null key or value is ignored. For example, adding ("a","x") then ("a","y")
     * stores "x,y".
     */
    public final void addLabel(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return;
        }
        ConcurrentHashMap concurrentHashMap = this.labels;
        if (concurrentHashMap.containsKey(str)) {
            // Values for an existing key are appended as a comma-separated list
            str2 = ((String) concurrentHashMap.get(str)) + "," + str2;
        }
        concurrentHashMap.put(str, str2);
    }

    public final void removeLabel(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        this.labels.remove(str);
    }

    public final ConcurrentHashMap copyLabels() {
        return new ConcurrentHashMap(this.labels);
    }

    /**
     * Keys get "label_" unless they already start with it. For example, "age" becomes "label_age"
     * and "label_age" stays as it is. If both are present they map to one key, and only one value
     * survives.
     */
    public final ConcurrentHashMap getPrefixedLabels() {
        ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.labels.entrySet()) {
            String str = (String) entry.getKey();
            if (!str.startsWith("label_")) {
                str = "label_" + str;
            }
            concurrentHashMap.put(str, (String) entry.getValue());
        }
        return concurrentHashMap;
    }

    @Override // java.lang.Object
    @NonNull
    public final String toString() {
        return this.labels.toString();
    }
}
