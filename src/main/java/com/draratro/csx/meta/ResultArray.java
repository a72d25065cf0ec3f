/*
 * Holds one page of results, with a name, an offset and a total next to a list of items, and
 * offers list-style methods that forward to items. Entity serialization writes the public fields
 * in the sorted order items, name, offset, total. The Jackson annotation on items stores each
 * element's type name in a domain property, so elements of different Entity subclasses can be read
 * back as their own types.
 */
package com.draratro.csx.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ResultArray<ANY extends Entity> extends Entity {
	private static final long serialVersionUID = 2588369755937401549L;
	public String name;
	public Integer offset;
	public Integer total;

	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
	public List<ANY> items = new ArrayList<ANY>();

	public boolean add(final ANY element) {
		return items.add(element);
	}

	public boolean addAll(final Collection<? extends ANY> collection) {
		return items.addAll(collection);
	}

	public ListIterator<ANY> listIterator(final int index) {
		return items.listIterator(index);
	}

	public ANY remove(final int index) {
		return items.remove(index);
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public void add(final int index, final ANY element) {
		items.add(index, element);
	}

	public boolean addAll(final int index, final Collection<? extends ANY> collection) {
		return items.addAll(index, collection);
	}

	public ListIterator<ANY> listIterator() {
		return items.listIterator();
	}

	public boolean remove(final Object o) {
		return items.remove(o);
	}

	public <ANY> ANY[] toArray(final ANY[] array) {
		return items.toArray(array);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public Object clone() {
		// Returns a shallow ArrayList copy of items rather than a ResultArray, and needs items to
		// still be an ArrayList.
		return ((ArrayList<ANY>) items).clone();
	}

	public boolean contains(final Object o) {
		return items.contains(o);
	}

	public boolean containsAll(final Collection<?> collection) {
		return items.containsAll(collection);
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof ResultArray) {
			return items.equals(((ResultArray<?>) o).items);
		}
		return items.equals(o);
	}

	public ANY get(final int index) {
		return items.get(index);
	}

	/**
	 * Mirrors size() as a getter so that Jackson emits a size property, while isEmpty is ignored
	 * so that no empty property appears.
	 */
	public int getSize() {
		return items.size();
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}

	public int indexOf(final Object o) {
		return items.indexOf(o);
	}

	@JsonIgnore
	public boolean isEmpty() {
		return items.isEmpty();
	}

	public Iterator<ANY> iterator() {
		return items.iterator();
	}

	public int lastIndexOf(final Object o) {
		return items.lastIndexOf(o);
	}

	public boolean removeAll(final Collection<?> collection) {
		return items.removeAll(collection);
	}

	public boolean retainAll(final Collection<?> collection) {
		return items.retainAll(collection);
	}

	public ANY set(final int index, final ANY element) {
		return items.set(index, element);
	}

	public int size() {
		return items.size();
	}

	public List<ANY> subList(final int fromIndex, final int toIndex) {
		return items.subList(fromIndex, toIndex);
	}

	@Override
	public String toString() {
		return items.toString();
	}
}
