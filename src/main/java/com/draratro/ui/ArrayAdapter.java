/*
 * List adapter built on AbstractAdapter over an internal ArrayList. Mutators notify observers only
 * after setNotifyOnChange(true); otherwise callers must call notifyDataSetChanged themselves.
 * getList returns the live list, so changes made through it bypass notification.
 */
package com.draratro.ui;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class ArrayAdapter<T> extends AbstractAdapter {

	private final ArrayList<T> mList = new ArrayList<T>();

	/**
	 * Defaults to false, so notification is off until enabled.
	 */
	private boolean mNotifyOnChange;

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(final int position) {
		return mList.get(position);
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public void add(final T item) {
		mList.add(item);

		notifyChange();
	}

	public void addAll(final Collection<? extends T> collection) {
		mList.addAll(collection);

		notifyChange();
	}

	public void addAll(final T... items) {
		for (T item : items) {
			mList.add(item);
		}

		notifyChange();
	}

	public void clear() {
		mList.clear();

		notifyChange();
	}

	public Filter getFilter() {
		// No filtering is supported.
		return null;
	}

	public int getPosition(final T item) {
		return mList.indexOf(item);
	}

	public void insert(final T item, final int index) {
		mList.add(index, item);

		notifyChange();
	}

	public void remove(final T item) {
		// Removes the first equal element. If nothing matches the list is unchanged, but
		// notification still fires when enabled.
		mList.remove(item);

		notifyChange();
	}

	public boolean willNotifyOnChange() {
		return mNotifyOnChange;
	}

	public void setNotifyOnChange(final boolean flag) {
		mNotifyOnChange = flag;
	}

	public void sort(final Comparator<? super T> comparator) {
		// Sorting never notifies, whatever the flag says.
		Collections.sort(mList, comparator);
	}

	private void notifyChange() {
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

}
