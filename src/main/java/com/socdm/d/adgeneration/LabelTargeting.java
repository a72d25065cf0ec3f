/*
 * Collects targeting labels in a concurrent map, where a repeated key builds up a comma-joined
 * value rather than replacing it. Blank keys or values are ignored by addLabel, and removeLabel
 * drops a whole key at once. copyLabels returns the raw map as a snapshot, while getPrefixedLabels
 * returns a new map whose keys all carry the label_ prefix.
 */
package com.socdm.d.adgeneration;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class LabelTargeting {
    private final ConcurrentHashMap labels = new ConcurrentHashMap();

    public final void addLabel(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        ConcurrentHashMap concurrentHashMap = this.labels;
        if (concurrentHashMap.containsKey(key)) {
            // Values for an existing key are appended as a comma-separated list
            value = ((String) concurrentHashMap.get(key)) + "," + value;
        }
        // For example, adding ("genre", "a") and then ("genre", "b") stores "a,b" under genre.
        concurrentHashMap.put(key, value);
    }

    public final void removeLabel(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        this.labels.remove(key);
    }

    public final ConcurrentHashMap copyLabels() {
        return new ConcurrentHashMap(this.labels);
    }

    public final ConcurrentHashMap getPrefixedLabels() {
        ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.labels.entrySet()) {
            String key = (String) entry.getKey();
            // "age" becomes "label_age", while "label_age" is left as is; so keys "x" and
            // "label_x" end up on one key and only one value survives.
            if (!key.startsWith("label_")) {
                key = "label_" + key;
            }
            concurrentHashMap.put(key, (String) entry.getValue());
        }
        return concurrentHashMap;
    }

    @Override // java.lang.Object
    @NonNull
    public final String toString() {
        return this.labels.toString();
    }
}
