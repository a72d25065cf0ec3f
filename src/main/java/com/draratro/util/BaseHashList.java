package com.draratro.util;

import com.draratro.csx.metafrontclient.util.Identifiable;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps an id-to-item map and an ordered list of the same items, keyed by each item's own id().
 */
public abstract class BaseHashList<K, V extends Identifiable<K>, H extends AbstractMap<K, V>, L extends List<V>>
        implements Map<K, V> {

    public static final boolean DEBUG = false;
    private final L mList;

    private final H mHash;

    public BaseHashList(H hash, L list) {
        super();
        this.mHash = hash;
        this.mList = list;
    }

    public boolean add(V item) {
        this.add(this.mList.size(), item);
        return true;
    }

    /**
     * Null items are ignored.
     */
    public void add(int i, final V item) {
        if (item == null) return;
        final K identifier = item.id();
        // A non-null previous value means the id is already present, so its old list entry is
        // removed before inserting.
        if (this.mHash.put(identifier, item) != null) {
            // An item with the same id is replaced; when appending, the list shrinks by one first.
            if (i == mList.size()) i--;
            for (final V v : this.mList) {
                if (v.id().equals(identifier)) {
                    // Removing during the for-each is only safe because the loop breaks straight
                    // away; continuing would throw ConcurrentModificationException.
                    this.mList.remove(v);
                    break;
                }
            }
        }
        this.mList.add(i, item);
    }

    public boolean addAll(Collection<? extends V> collection) {
        this.addAll(this.mList.size(), collection);
        return true;
    }

    /**
     * Each item goes through add, so an item whose id is already present replaces the earlier
     * entry.
     */
    public boolean addAll(final int i, final Collection<? extends V> collection) {
        int index = i;
        for (final V v : collection) {
            if (v == null) continue;
            this.add(index, v);
            index = Math.min(index + 1, this.mList.size());
        }
        return true;
    }

    public V get(int i) {
        return this.mList.get(i);
    }

    /**
     * @inheritDoc
     */
    @Override
    public V get(Object key) {
        return this.mHash.get(key);
    }

    public int indexOf(Object object) {
        return this.mList.indexOf(object);
    }

    public ListIterator<V> listIterator() {
        return this.mList.listIterator();
    }

    public ListIterator<V> listIterator(int i) {
        return this.mList.listIterator(i);
    }

    /**
     * This puts an item.
     *
     * @param key  identification key of item
     * @param item item to put
     * @return the item
     */
    @Override
    public V put(K key, V item) {
        // The key argument is not used; the item's id() is the key. The return value is the item
        // passed in, not the previous value.
        this.add(item);
        return item;
    }

    /**
     * This removes an item.
     *
     * @param i list index of the item
     * @return the item
     */
    public V remove(int i) {
        // Removing by list index also drops the same id from the map so both views stay in step.
        final V v = this.mList.remove(i);
        if (v != null) {
            // If the value has been removed by List, it is also removed from Hash.
            this.mHash.remove(v.id());
        }
        return v;
    }

    /**
     * @inheritDoc
     */
    @Override
    public V remove(Object o) {
        // Looks up by key in the map; the list entry is then matched by id(), not by equals on the
        // value.
        final V v = this.mHash.get(o);
        if (v != null) {
            // If the value has been removed by Hash, it is also removed from List.
            final Object id = v.id();
            this.mHash.remove(id);
            // should be removed by identifier defined in Identifiable interface, not by value itself.
            for (final V v2 : this.mList) {
                if (v2.id().equals(id)) {
                    this.mList.remove(v2);
                    break;
                }
            }
        }
        return v;
    }

    public boolean retainAll(Collection<?> objects) {
        final boolean changed = this.mList.retainAll(objects);
        if (changed) this.mHash.values().retainAll(this.mList);
        return changed;
    }

    /**
     * This sets an item.
     *
     * @param i    list index of the item
     * @param item item to set
     * @return the item
     */
    public V set(int i, V item) {
        if (item == null) return item;
        final V old = this.mList.set(i, item);
        final V previous = this.mHash.put(item.id(), item);
        if (!old.id().equals(item.id())) {
            this.mHash.remove(old.id());
            if (previous != null) {
                for (int j = 0; j < this.mList.size(); j++) {
                    if (j != i && this.mList.get(j).id().equals(item.id())) {
                        this.mList.remove(j);
                        break;
                    }
                }
            }
        }
        return old;
    }

    @Override
    public int size() {
        // Size, isEmpty and contains come from the map, which holds one entry per id.
        return this.mHash.size();
    }

    public List<V> subList(int fromIndex, int toIndex) {
        return this.mList.subList(fromIndex, toIndex);
    }

    public Object[] toArray() {
        return this.mList.toArray();
    }

    public <T> T[] toArray(T[] array) {
        return this.mList.toArray(array);
    }

    /**
     * This gets the hash map.
     *
     * @return the hash map
     */
    public abstract Map<K, V> hash();

    /**
     * This gets the list.
     *
     * @return the list
     */
    public abstract List<V> list();

    /**
     * This gets the hash map.
     *
     * @return the hash map
     */
    public Map<K, V> asHash() {
        return mHash;
    }

    /**
     * This gets the list.
     *
     * @return the list
     */
    public List<V> asList() {
        return this.mList;
    }

    /**
     * Add all items in the other list.
     *
     * @param list the other list whose item will be added.
     */
    public void addAll(HashList<K, V> list) {
        // Items are added in the other list's order.
        this.addAll(list.asList());
    }

    /**
     * @inheritDoc
     */
    @Override
    public void clear() {
        this.mHash.clear();
        this.mList.clear();
    }

    /**
     * This verifies if the object is in the member list.
     *
     * @param object the object that needs to be verified.
     * @return true if the object is in theMemberList.
     */
    public boolean contains(Object object) {
        // Matches values by equals against the map's values, not by id.
        return mHash.containsValue(object);
    }

    /**
     * This verifies if the collection is fully contained in the list.
     *
     * @param collection the collection who is going to be checked contained in the member list.
     * @return true if the collection is fully contained in the member list.
     */
    public boolean containsAll(Collection<?> collection) {
        for (final Object object : collection) {
            if (!contains(object)) return false;
        }
        return true;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean containsKey(Object o) {
        return this.mHash.containsKey(o);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean containsValue(Object o) {
        return this.mHash.containsValue(o);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<Entry<K, V>> entrySet() {
        return this.mHash.entrySet();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isEmpty() {
        return this.mHash.isEmpty();
    }

    public Iterator<V> iterator() {
        return this.mList.iterator();
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<K> keySet() {
        return this.mHash.keySet();
    }

    public int lastIndexOf(Object object) {
        return this.mList.lastIndexOf(object);
    }

    /**
     * This puts all items whose type is {@code Map<K, V>}
     *
     * @param map map that contains items to be added
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (final Entry<? extends K, ? extends V> entry : map.entrySet()) {
            // Map keys are ignored; each value is stored under its own id().
            this.add(entry.getValue());
        }
    }

    public boolean removeAll(final Collection<?> collection) {
        for (final Object o : collection) {
            // Every element must be Identifiable, or this cast throws ClassCastException.
            final Object id = ((Identifiable) o).id();
            mHash.remove(id);
            for (final V v : mList) {
                if (v.id().equals(id)) {
                    mList.remove(v);
                    break;
                }
            }
        }
        return true;
    }

    public Collection<V> values() {
        return this.mHash.values();
    }
}
