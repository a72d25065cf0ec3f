/*
 * Wraps a public List of Entity subtypes in an Entity so a collection can travel as one
 * serialisable object. Almost every method forwards straight to items, so results, exceptions and
 * index rules are those of the list, which starts as an empty ArrayList. Equality and hash code
 * come from the list alone, not from any Entity state.
 */
package com.draratro.csx.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Generic array
 */
public class Array<ANY extends Entity> extends Entity {
    private static final long serialVersionUID = 2428471205013190098L;
    /**
     * Each element is written with a "domain" property naming its subtype, and that property picks
     * the subtype again when the JSON is read back.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public List<ANY>          items            = new ArrayList<>();

    public boolean add(ANY e) {
        return this.items.add(e);
    }

    public boolean addAll(Collection<? extends ANY> c) {
        return this.items.addAll(c);
    }

    public ListIterator<ANY> listIterator(int index) {
        return this.items.listIterator(index);
    }

    /**
     * With an int argument this overload wins over remove(Object), so remove(1) drops the element
     * at index 1.
     */
    public ANY remove(int index) {
        return this.items.remove(index);
    }

    public Object[] toArray() {
        return this.items.toArray();
    }

    public void add(int index, ANY element) {
        this.items.add(index, element);
    }

    public boolean addAll(int index, Collection<? extends ANY> c) {
        return this.items.addAll(index, c);
    }

    public ListIterator<ANY> listIterator() {
        return this.items.listIterator();
    }

    public boolean remove(Object o) {
        return this.items.remove(o);
    }

    /**
     * The method declares its own type parameter, so any array type may be passed; as with
     * List.toArray, a too-short array is replaced by a new one of the same runtime type.
     */
    public <ANY> ANY[] toArray(ANY[] a) {
        return this.items.toArray(a);
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Returns a shallow copy of the list, not an Array; the cast needs items to still hold an
     * ArrayList.
     */
    @Override
    public Object clone() {
        return ((ArrayList<ANY>) this.items).clone();
    }

    public boolean contains(Object o) {
        return this.items.contains(o);
    }

    public boolean containsAll(Collection<?> c) {
        return this.items.containsAll(c);
    }

    @Override
    public boolean equals(Object obj) {
        // Another Array is compared by its items; any other obj is judged as a List of the same elements.
        if (obj instanceof Array) {
            return this.items.equals(((Array<?>) obj).items);
        }
        return this.items.equals(obj);
    }

    public ANY get(int index) {
        return this.items.get(index);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    public int indexOf(Object o) {
        return this.items.indexOf(o);
    }

    /**
     * Kept out of JSON so this getter does not add an "empty" property beside items.
     */
    @JsonIgnore
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public Iterator<ANY> iterator() {
        return this.items.iterator();
    }

    public int lastIndexOf(Object o) {
        return this.items.lastIndexOf(o);
    }

    public boolean removeAll(Collection<?> c) {
        return this.items.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        return this.items.retainAll(c);
    }

    public ANY set(int index, ANY element) {
        return this.items.set(index, element);
    }

    public int size() {
        return this.items.size();
    }

    /**
     * The result is a view over items, so changes made through it show up in this Array.
     */
    public List<ANY> subList(int fromIndex, int toIndex) {
        return this.items.subList(fromIndex, toIndex);
    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}
