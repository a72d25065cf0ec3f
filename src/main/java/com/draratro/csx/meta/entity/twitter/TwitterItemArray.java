/*
 * Wraps a list of TwitterItem, so JSON shows it as an object with an items field. Every list
 * method passes straight through to that ArrayList. Equality and hash code come from the list
 * contents, so two wrappers holding equal items in the same order are equal.
 */
package com.draratro.csx.meta.entity.twitter;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TwitterItemArray {

    /**
     * The field is public and can be reassigned, but clone casts it to ArrayList, so it has to
     * stay an ArrayList.
     */
    public List<TwitterItem> items = new ArrayList<TwitterItem>();

    public boolean add(TwitterItem item) {

        return items.add(item);
    }

    public boolean addAll(Collection<? extends TwitterItem> entities) {

        return items.addAll(entities);
    }

    /**
     * location runs from 0 to size inclusive; a value outside that range throws
     * IndexOutOfBoundsException.
     */
    public ListIterator<TwitterItem> listIterator(int location) {

        return items.listIterator(location);
    }

    public TwitterItem remove(int index) {

        return items.remove(index);
    }

    public Object[] toArray() {

        return items.toArray();
    }

    public void add(int index, TwitterItem item) {

        items.add(index, item);
    }

    public boolean addAll(int index, Collection<? extends TwitterItem> entities) {

        return items.addAll(index, entities);
    }

    public ListIterator<TwitterItem> listIterator() {

        return items.listIterator();
    }

    public boolean remove(Object object) {

        return items.remove(object);
    }

    public <T> T[] toArray(T[] contArr) {

        return items.toArray(contArr);
    }

    public void clear() {

        items.clear();

    }

    /**
     * Returns a shallow ArrayList copy of items rather than a new TwitterItemArray, and the copy
     * shares the same TwitterItem objects.
     */
    @Override
    public Object clone() {

        return ((ArrayList<TwitterItem>) items).clone();

    }

    public boolean contains(Object object) {

        return items.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {

        return items.containsAll(collection);
    }

    /**
     * Compares only the wrapped lists; hashCode uses the same list, so the two stay consistent.
     */
    @Override
    public boolean equals(Object object) {

        return object instanceof TwitterItemArray && items.equals(((TwitterItemArray) object).items);
    }

    public TwitterItem get(int location) {

        return items.get(location);
    }

    @Override
    public int hashCode() {

        return items.hashCode();
    }

    public int indexOf(Object object) {

        return items.indexOf(object);
    }

    /**
     * Hidden from JSON so Jackson does not add an "empty" property next to items.
     */
    @JsonIgnore
    public boolean isEmpty() {

        return items.isEmpty();
    }

    public Iterator<TwitterItem> iterator() {

        return items.iterator();
    }

    public int lastIndexOf(Object object) {

        return items.lastIndexOf(object);
    }

    public boolean removeAll(Collection<?> objects) {

        return items.removeAll(objects);
    }

    public boolean retainAll(Collection<?> objects) {

        return items.retainAll(objects);
    }

    public TwitterItem set(int location, TwitterItem object) {

        return items.set(location, object);
    }

    public int size() {

        return items.size();

    }

    /**
     * Returns a view backed by items, so changes made through it show up in this wrapper.
     */
    public List<TwitterItem> subList(int start, int end) {

        return items.subList(start, end);

    }

    @Override
    public String toString() {

        return items.toString();
    }

}
