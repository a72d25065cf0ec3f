package com.draratro.mexi.orb.client;

import java.util.Collection;

/**
 * An indexed collection.
 * @param <E> the type of elements
 */
public interface IndexedCollection<E> {

	/**
	 * Returns an element at the specified index.
	 * @param index index
	 * @return an element at the specified index
	 */
	E get(final int index);

	/**
	 * Adds an element to at the specified index.
	 * @param index index of the element
	 * @param element the element to add
	 */
	void append(final int index, final E element);

	/**
	 * Removes an element at the specified index.
	 * @param index index of the element to remove
	 */
	void delete(final int index);

	/**
	 * Removes all of the elements from this collection.
	 */
	void clear();

	/**
	 * Returns a collection of the values of this collection.
	 * @return a collection of the values of this collection
	 */
	Collection<E> values();
}
