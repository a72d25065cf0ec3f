/*
 * Keeps header bidding key-value pairs in a concurrent map; copyParams gives out a snapshot, and
 * toString prints the map.
 */
package com.socdm.d.adgeneration;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

final class HeaderBiddingParams {
    private final ConcurrentHashMap params = new ConcurrentHashMap();

    public final void clear() {
        this.params.clear();
    }

    public final void addParam(String key, String value) {
        // Pairs with an empty or null key or a null value are silently dropped; an empty value is
        // kept.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        // A repeated key replaces the earlier value.
        this.params.put(key, value);
    }

    public final ConcurrentHashMap copyParams() {
        return new ConcurrentHashMap(this.params);
    }

    @Override // java.lang.Object
    @NonNull
    public final String toString() {
        return this.params.toString();
    }
}
