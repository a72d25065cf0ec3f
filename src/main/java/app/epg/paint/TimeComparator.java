/*
 * Orders slot candidates by ascending start time, returning zero for equal times; comparing rather
 * than subtracting keeps long differences from overflowing an int.
 */
package app.epg.paint;

import java.util.Comparator;

/**
 * Compare start time of 2 slot candidate.
 * 
 * 
 */
public class TimeComparator implements Comparator<SlotCandidate> {
	@Override
	public int compare(final SlotCandidate item1, final SlotCandidate item2) {
		int result = 0;

		if (item1.getStartTime() == item2.getStartTime()) {
			result = 0;
		} else if (item1.getStartTime() > item2.getStartTime()) {
			result = 1;
		} else {
			result = -1;
		}

		return result;
	}
}
