/*
 * Pairs a list of start values with a list of end values read by index; both lists are kept as
 * given, not copied.
 */
package app.recording5;

import java.util.ArrayList;

public class TimeSlots {
	public final ArrayList<Integer> starts;
	public final ArrayList<Integer> ends;

	public TimeSlots(ArrayList<Integer> startItems, ArrayList<Integer> endItems) {
		starts = startItems;
		ends = endItems;
	}

	public int getStartAt(int index) {
		return starts.get(index).intValue();
	}

	public ArrayList<Integer> getStarts() {
		return starts;
	}

	/**
	 * When ends is null or empty, every index returns 2. Otherwise an index past the list throws
	 * IndexOutOfBoundsException, as in getStartAt.
	 */
	public int getEndAt(int index) {
		return ends == null || ends.size() == 0 ? 2 : ends.get(index).intValue();
	}

	public ArrayList<Integer> getEnds() {
		return ends;
	}
}
