package com.draratro.nfx.app.basel;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders keys by descending map value. Every compared key must be in mMap, or unboxing its value
 * throws.
 */
class ValueComparator implements Comparator<Integer> {
	private Map<Integer, Integer> mMap;

	public ValueComparator(Map<Integer, Integer> map) {
		this.mMap = map;
	}

	public int compare(Integer a, Integer b) {
		int valA = mMap.get(a);
		int valB = mMap.get(b);
		if (valB != valA) {
			return valB - valA;
		}
		// equal counts: order by key so that no entry is merged away in a TreeMap
		return a.compareTo(b);
	}
}
