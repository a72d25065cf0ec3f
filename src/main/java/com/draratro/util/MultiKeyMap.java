/*
 * Map keyed by a primary key in which each entry can also be reached by a secondary key. mValueMap
 * holds primary key to value and mKeyMap holds secondary key to primary key, so a secondary lookup
 * goes through both. Entries are added only with put(k1, k2, v) and removed only with
 * removeEntry(k1, k2), since the plain put, putAll and remove throw UnsupportedOperationException.
 * Size, emptiness, keys and entries all come from the primary map.
 */
package com.draratro.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultiKeyMap<K1, K2, V> extends AbstractMap<K1, V> {
    /**
     * Several secondary keys may point to one primary key; a secondary key whose primary entry is
     * gone makes getSecondary() return null.
     */
    private final HashMap<K2, K1> mKeyMap = new HashMap<K2, K1>();
    private final HashMap<K1, V> mValueMap = new HashMap<K1, V>();

    public Set<Entry<K2, K1>> secondaryEntrySet() {
        return mKeyMap.entrySet();
    }

    @Override
    public Set<Entry<K1, V>> entrySet() {
        return mValueMap.entrySet();
    }

    @Override
    public void clear() {
        mKeyMap.clear();
        mValueMap.clear();
    }

    @Override
    protected MultiKeyMap<K1, K2, V> clone() {
        MultiKeyMap<K1, K2, V> clone = new MultiKeyMap<K1, K2, V>();
        clone.mKeyMap.putAll(mKeyMap);
        clone.mValueMap.putAll(mValueMap);
        return clone;
    }

    @Override
    public boolean containsKey(Object k) {
        // True for either kind of key; after put(1, "a", v), both containsKey(1) and
        // containsKey("a") are true.
        return mValueMap.containsKey(k) || mKeyMap.containsKey(k);
    }

    @Override
    public boolean containsValue(Object v) {
        return mValueMap.containsValue(v);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MultiKeyMap)) {
            return false;
        }
        MultiKeyMap<?, ?, ?> other = (MultiKeyMap<?, ?, ?>) o;
        return mKeyMap.equals(other.mKeyMap) && mValueMap.equals(other.mValueMap);
    }

    public V getSecondary(K2 k2) {
        K1 k1 = mKeyMap.get(k2);
        return k1 != null ? mValueMap.get(k1) : null;
    }

    public V getPrimary(K1 k1) {
        return get(k1);
    }

    @Override
    public V get(Object k1) {
        K1 resultKey = mKeyMap.get(k1);
        // The key is first tried as a secondary key and, if it maps to a primary key, that value
        // is returned; otherwise it is used as a primary key. A key present in both maps resolves
        // through the secondary mapping.
        return resultKey == null ? mValueMap.get(k1) : mValueMap.get(resultKey);
    }

    @Override
    public int hashCode() {
        // The hash comes from the primary entries only, while equals() also compares the secondary
        // map; equal maps still give equal hashes.
        return super.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return mValueMap.isEmpty();
    }

    public Set<K2> secondaryKeySet() {
        return mKeyMap.keySet();
    }

    @Override
    public Set<K1> keySet() {
        return mValueMap.keySet();
    }

    public V put(K1 k1, K2 k2, V v) {
        // Reusing an existing k2 redirects it to k1; the value previously stored under k1, or
        // null, is returned.
        mKeyMap.put(k2, k1);
        return mValueMap.put(k1, v);
    }

    @Override
    public V put(K1 k, V v) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(Map<? extends K1, ? extends V> map) {
        throw new UnsupportedOperationException();
    }

    public V removeEntry(K1 k1, K2 k2) {
        mKeyMap.remove(k2);
        // k2 is removed even if it pointed to a different primary key.
        return mValueMap.remove(k1);
    }

    @Override
    public V remove(Object k) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return mValueMap.size();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public Collection<V> values() {
        // Built on entrySet(), so it lists the values of the primary map.
        return super.values();
    }
}
