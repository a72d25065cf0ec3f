/*
 * Orders map keys by the frequency of their mapped activity volume, highest first, so a TreeMap
 * built with it iterates the busiest key first. Keys missing from the base map sort last. compare
 * never returns zero, so keys with equal frequency stay distinct entries instead of merging.
 */
package com.draratro.sel.espresso.io;

import com.draratro.sel.espresso.io.sns.Sns;
import com.draratro.sel.espresso.io.sns.Sns.snsTwitterActivityVolume;

import java.util.Comparator;
import java.util.Map;

@SuppressWarnings("unchecked")
class SnsProcessor$ValueComparator implements Comparator<String> {

	final SnsProcessor processor;
	Map<String,Sns.snsTwitterActivityVolume> base;
	public SnsProcessor$ValueComparator(SnsProcessor processor, Map base) {
		this.processor = processor;
		this.base = base;
	}

	// Note: this comparator imposes orderings that are inconsistent with equals.    
	public int compare(String a, String b) {
		if (base.get(a) == null) {
			return 1;
		} else if (base.get(b) == null) {
			return -1;
		}
	    if (base.get(a).frequency >= base.get(b).frequency) {
	      return -1;
	    } else {
	      return 1;
	    } // returning 0 would merge keys
	}
}
