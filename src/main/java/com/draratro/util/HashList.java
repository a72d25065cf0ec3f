/*
 * Has the same structure as ConcurrentHashList but is backed by an unsynchronized HashMap and
 * ArrayList, so it needs single-threaded use or outside locking.
 */
package com.draratro.util;

import com.draratro.csx.metafrontclient.util.Identifiable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashList<K, V extends Identifiable<K>>
        extends BaseHashList<K, V, HashMap<K, V>, ArrayList<V>>
{
    public HashList() {
        super(new HashMap<K, V>(),
                new ArrayList<V>());
    }

    @Override
    public Map<K, V> hash() {
        Map<K, V> map = new HashMap<K, V>();
        map.putAll(asHash());
        return map;
    }

    @Override
    public List<V> list() {
        // Returns a new ArrayList, so the caller's edits leave the stored list unchanged.
        List<V> list = new ArrayList<V>();
        list.addAll(asList());
        return list;
    }
}
