/*
 * Keeps elements by integer index in a SparseArray, with every method synchronized on the store so
 * threads share one consistent map.
 */
package mexi;

import android.util.SparseArray;

import com.draratro.mexi.orb.client.IndexedCollection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Store of pending requests by request ID for {@link MexiAsyncClient}, backed by a SparseArray.
 */
public class MexiTypedStore<E> implements IndexedCollection<E> {

    private final SparseArray<E> items = new SparseArray<E>();

    @Override
    public synchronized E get(int index) {
        return items.get(index);
    }

    @Override
    public synchronized void append(int index, E element) {
        // An index already present has its element replaced, not added twice.
        items.put(index, element);
    }

    @Override
    public synchronized void delete(int index) {
        items.delete(index);
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override
    public synchronized Collection<E> values() {
        // The values are copied into a new list in ascending index order, so a caller can iterate
        // it while others append or delete.
        final Collection<E> values = new ArrayList<E>();
        for (int i = 0; i < items.size(); i++) {
            values.add(items.valueAt(i));
        }
        return values;
    }
}
