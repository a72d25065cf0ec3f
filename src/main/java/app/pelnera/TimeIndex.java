/*
 * Holds one shared table of segment start positions, keyed by segment number from 1 to n, in a
 * static map used by all callers. loadMillis and loadSeconds clear the table and refill it from a
 * list of positions in 1/45000 s units, converted to milliseconds or to whole seconds. findSegment
 * maps a position to its segment, and nextIndex, previousIndex and getPositionAt move between
 * segment numbers. The units of a lookup position must match the loader that filled the table.
 */
package app.pelnera;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class TimeIndex {
    public static final String TAG = "a";
    public static final double DURATION_UNIT = 45000.0;
    public static TimeIndex instance;
    // Segment number (starting at 1) to segment start position.
    public static final Map<Integer, Integer> positions = new ConcurrentHashMap<>();

    public static synchronized TimeIndex getInstance() {
        if (instance == null) {
            instance = new TimeIndex();
        }
        return instance;
    }

    // Converts a position counted in 1/45000 s units to milliseconds.
    public final int toMillis(int position) {
        return (int)((double)position / 45000.0 * 1000.0);
    }

    // Converts a position counted in 1/45000 s units to seconds.
    public final int toSeconds(int position) {
        return (int)((double)position / 45000.0);
    }

    /**
     * Scans the starts in order and returns the first segment whose next start lies past the
     * position: with starts {1:0, 2:60, 3:120}, position 90 gives 2, a position at or past 120
     * gives 3 (the count), an empty table gives 0, and a position before the first start gives 1.
     */
    public int findSegment(int position) {
        int index = 0;
        do {
            if (index >= positions.size()) {
                return positions.size();
            }
            if (position < positions.get(index + 1)) {
                return index != 0 ? index : 1;
            }
            ++index;
        } while (true);
    }

    public int getPositionAt(int segment) {
        if (segment == 0 || positions.size() == 0) {
            return -1;
        }
        return positions.get(segment);
    }

    public int nextIndex(int segment) {
        if (segment == 0 || positions.size() == 0 || segment >= positions.size()) {
            return -1;
        }
        return segment + 1;
    }

    /**
     * Within 500 units of the current segment's start it steps back one: with segment 2 starting
     * at 1000, position 1200 gives 1, while position 1600 gives 2; near the start of segment 1 it
     * returns -1.
     */
    public int previousIndex(int position, int segment) {
        if (segment == 0 || positions.size() == 0) {
            return -1;
        }
        // More than 500 past the segment start goes back to the start of the same segment.
        if (position - positions.get(segment) > 500) {
            return segment;
        }
        if (segment == 1) {
            return -1;
        }
        return segment - 1;
    }

    public int loadMillis(List<Integer> list) {
        positions.clear();
        int index = 0;
        do {
            if (index >= list.size()) {
                return list.size();
            }
            positions.put(index + 1, this.toMillis(list.get(index)));
            ++index;
        } while (true);
    }

    public int loadSeconds(List<Integer> list) {
        positions.clear();
        int index = 0;
        do {
            if (index >= list.size()) {
                return list.size();
            }
            positions.put(index + 1, this.toSeconds(list.get(index)));
            ++index;
        } while (true);
    }

    public void logAll() {
        int index = 0;
        do {
            if (index >= positions.size()) {
                return;
            }
            Objects.toString(positions.get(index + 1));
            ++index;
        } while (true);
    }
}
