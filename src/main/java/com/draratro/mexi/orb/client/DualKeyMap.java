package com.draratro.mexi.orb.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class implements a map with two types of key.
 */
class DualKeyMap<K1, K2, V> {
    /**
     * The outer map is keyed by the first key and holds one inner map per first key. All methods
     * synchronize on this instance.
     */
    private final Map<K1, Map<K2, V>> mParent = new HashMap<>();

    /**
     * Sets value to the specified keys.
     *
     * @param key1  the first key.
     * @param key2  the second key.
     * @param value the value.
     */
    synchronized void put(K1 key1, K2 key2, V value) {
        Map<K2, V> children = mParent.get(key1);
        if (children == null) {
            children = new HashMap<>();
        }
        children.put(key2, value);
        // Putting back an inner map that already exists is harmless and covers the newly created
        // case.
        mParent.put(key1, children);
    }

    /**
     * Gets the value from the specified keys.
     *
     * @param key1 the first key.
     * @param key2 the second keys.
     * @return the value.
     */
    synchronized V get(K1 key1, K2 key2) {
        Map<K2, V> children = mParent.get(key1);
        return children == null ? null : children.get(key2);
    }

    /**
     * Gets the second keys belonging to the specified first key.
     *
     * @param key1 the first key.
     * @return the second keys belonging to the specified first key.
     */
    synchronized Set<K2> getSecondKeys(K1 key1) {
        Map<K2, V> children = mParent.get(key1);
        // An absent first key gives a fresh empty set. Otherwise a copy of the inner map's key set
        // is returned, taken while the lock is held.
        return children == null ? new HashSet<K2>() : new HashSet<K2>(children.keySet());
    }

    /**
     * Clears the map.
     */
    synchronized void clear() {
        mParent.clear();
    }

    /**
     * Deletes the specified first key and its all child.
     *
     * @param key1 the first key to be removed.
     */
    synchronized void removeFirstKey(K1 key1) {
        mParent.remove(key1);
    }

    /**
     * Deletes an element by the specified keys.
     *
     * @param key1 the first key.
     * @param key2 the second key.
     * @return the removed value.
     */
    synchronized V remove(K1 key1, K2 key2) {
        Map<K2, V> children = mParent.get(key1);
        // Removing the last second key leaves an empty inner map, so getSecondKeys then returns an
        // empty set.
        return children == null ? null : children.remove(key2);
    }
}
