/*
 * Stores values under int ids in a HashMap, boxing each key: append overwrites an existing id,
 * delete ignores a missing one, and get returns null for one.
 */
package com.draratro.mexi.orb.client;

import java.util.HashMap;

class HashMapIDStore<E> extends HashMap<Integer, E>
    implements IndexedCollection<E>
{

    @Override
    public void append(int key, E value)
    {
        put(Integer.valueOf(key), value);
    }

    @Override
    public void delete(int key)
    {
        remove(Integer.valueOf(key));
    }

    @Override
    public E get(int key)
    {
        return super.get(Integer.valueOf(key));
    }

    public HashMapIDStore()
    {
    }
}
