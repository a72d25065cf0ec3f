/*
 * Adapts SparseArray to IndexedCollection and synchronizes each overridden operation on the store
 * itself, so all of these calls share one lock. values() builds a new list of the entries in
 * SparseArray's ascending key order.
 */
package com.draratro.mexi.orb.android.client;

import android.util.SparseArray;

import com.draratro.mexi.orb.client.IndexedCollection;

import java.util.ArrayList;
import java.util.Collection;

class SparseArrayIDStore<E> extends SparseArray<E> implements IndexedCollection<E> {

    @Override
    public synchronized void append(int key, E value) {
        super.append(key, value);
    }

    @Override
    public synchronized void delete(int key) {
        super.delete(key);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized E get(int key) {
        return super.get(key);
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    public synchronized Collection<E> values() {
        final Collection<E> values = new ArrayList<E>();
        // Walks the entries by index and looks up each value by its key, so the returned list is a
        // snapshot taken under the lock.
        for (int i = 0; i < super.size(); i++) {
            values.add(super.get(super.keyAt(i)));
        }
        return values;
    }
}
