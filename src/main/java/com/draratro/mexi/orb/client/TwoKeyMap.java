/*
 * Stores values under a pair of keys as an outer HashMap of inner HashMaps. Every method
 * synchronizes on the instance, so callers on several threads see one consistent state. removeAll
 * drops every value under a first key at once.
 */
package com.draratro.mexi.orb.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TwoKeyMap<K1, K2, V> {

    public final Map<K1, Map<K2, V>> entries = new HashMap<K1, Map<K2, V>>();

    synchronized public void clear() {
        entries.clear();
    }

    synchronized public V get(K1 key1, K2 key2) {
        Map<K2, V> entriesInner = entries.get(key1);
        if (entriesInner == null) {
            return null;
        }
        return entriesInner.get(key2);
    }

    synchronized public Set<K2> keySetOf(K1 key1) {
        Map<K2, V> entriesInner = entries.get(key1);
        if (entriesInner == null) {
            return new HashSet<K2>();
        }
        // This returns a copy of the inner key set, taken while the lock is held.
        // A key1 that is not present gives a new empty set.
        return new HashSet<K2>(entriesInner.keySet());
    }

    /**
     * The inner map is created on first use for key1, and a later put with the same pair replaces
     * the earlier value.
     */
    synchronized public void put(K1 key1, K2 key2, V value) {
        Map<K2, V> entriesInner = entries.get(key1);
        if (entriesInner == null) {
            entriesInner = new HashMap<K2, V>();
        }
        entriesInner.put(key2, value);
        entries.put(key1, entriesInner);
    }

    /**
     * An inner map left empty by removals stays in entries until removeAll or clear drops it.
     */
    synchronized public V remove(K1 key1, K2 key2) {
        Map<K2, V> entriesInner = entries.get(key1);
        if (entriesInner == null) {
            return null;
        }
        return entriesInner.remove(key2);
    }

    synchronized public void removeAll(K1 key1) {
        entries.remove(key1);
    }

}
