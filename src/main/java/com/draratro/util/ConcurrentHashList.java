/*
 * Keeps Identifiable values in a ConcurrentHashMap and a CopyOnWriteArrayList for concurrent use,
 * and hands out copies of both.
 */
package com.draratro.util;

import com.draratro.csx.metafrontclient.util.Identifiable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConcurrentHashList<K, V extends Identifiable<K>>
        extends BaseHashList<K, V, ConcurrentHashMap<K, V>, CopyOnWriteArrayList<V>>
{
    public ConcurrentHashList() {
        super(new ConcurrentHashMap<K, V>(),
                new CopyOnWriteArrayList<V>());
    }

    @Override
    public Map<K, V> hash() {
        // Builds a new map from asHash(), so callers can change it without touching this list's
        // storage; ConcurrentHashMap rejects null keys and values.
        Map<K, V> map = new ConcurrentHashMap<K, V>();
        map.putAll(asHash());
        return map;
    }

    @Override
    public List<V> list() {
        List<V> list = new CopyOnWriteArrayList<V>();
        list.addAll(asList());
        return list;
    }
}
