/*
 * Implements Map by forwarding every operation to the public items field, which is a
 * java.util.HashMap. Since items is this class's only public non-static, non-final field, Entity's
 * reflective serialization writes the whole map as a single entry.
 */
package com.draratro.csx.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class HashMap<KEY, VALUE extends Entity> extends Entity implements Map<KEY, VALUE> {
	private static final long serialVersionUID = -3488625693369761986L;
	/**
	 * Fully qualified because this class's own name hides java.util.HashMap inside this package.
	 */
	public Map<KEY, VALUE> items = new java.util.HashMap<KEY, VALUE>();

	@Override
	public VALUE get(final Object key) {
		return items.get(key);
	}

	@Override
	public VALUE put(final KEY key, final VALUE value) {
		return items.put(key, value);
	}

	@Override
	public VALUE remove(final Object key) {
		return items.remove(key);
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public boolean containsKey(final Object key) {
		return items.containsKey(key);
	}

	@Override
	public boolean containsValue(final Object value) {
		return items.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<KEY, VALUE>> entrySet() {
		return items.entrySet();
	}

	@Override
	public boolean equals(final Object o) {
		// o goes straight to items.equals, so this object equals any Map holding the same entries.
		return items.equals(o);
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}

	@Override
	@JsonIgnore
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public Set<KEY> keySet() {
		return items.keySet();
	}

	@Override
	public void putAll(final Map<? extends KEY, ? extends VALUE> m) {
		items.putAll(m);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public Collection<VALUE> values() {
		return items.values();
	}

}
