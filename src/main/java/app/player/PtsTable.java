/*
 * Keeps a process-wide, 1-based table of positions, built by load from a list of tick values. It
 * answers navigation queries against that table: which entry a position falls in, where an entry
 * starts, and which entry is next or previous. The table is a static map shared by every instance,
 * so load replaces it for all callers. Index 0 means no entry, and lookups return -1 for it or for
 * an empty table.
 */
package app.player;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps 1-based indexes to positions in milliseconds, converted from 45 kHz timestamps.
 */
public class PtsTable {

    public static PtsTable instance;
    public static final Map<Integer, Integer> table = new ConcurrentHashMap<>();
    public static final double TICKS_PER_SECOND = 45000;
    public static final String tag = "d";

    public static int msToTicks(int millis) {
        // Example: 2000 ms gives 45000 × 2000 / 1000 = 90000 ticks.
        return (int) ((TICKS_PER_SECOND * millis) / 1000);
    }
    public final int ticksToMs(int ticks) {
        // Example: 90000 ticks gives 90000 / 45000 × 1000 = 2000. The fraction is truncated by the
        // cast.
        return (int) ((ticks / TICKS_PER_SECOND) * 1000);
    }

    public synchronized static PtsTable getInstance() {
        if (instance == null) {
            instance = new PtsTable();
        }
        return instance;
    }

    /**
     * Walks the entries in order and returns the last one whose start is at or below the value. A
     * value before the first start gives 1, one past the last start gives the size, and an empty
     * table gives 0. Example with starts 0, 5000, 9000: 6000 gives 2, and 20000 gives 3.
     */
    public int findIndex(int ticks) {
        int index = 0;
        while (index < table.size()) {
            int next = index + 1;
            if (ticks < table.get(next)) {
                return index == 0 ? 1 : index;
            }
            index = next;
        }
        return table.size();
    }

    public int getTicks(int index) {
        if (index == 0 || table.size() == 0) {
            return -1;
        }
        return table.get(index);
    }

    public int next(int index) {
        if (index == 0 || table.size() == 0 || index >= table.size()) {
            return -1;
        }
        // Returns -1 on the last entry, so stepping forward never leaves the table.
        return index + 1;
    }

    //Steps back one entry when within 500 of the current entry's start, else restarts the current one
    public int previous(int currentTicks, int index) {
        int startThreshold = 500;
        // Example: at entry 2 starting at 5000, a position of 5300 is within 500 and gives 1,
        // while 6000 gives 2. At entry 1 the within-500 case gives -1.
        if (index == 0 || table.size() == 0 || (currentTicks - table.get(index) <= startThreshold && index == 1)) {
            return -1;
        } else if (currentTicks - table.get(index) <= startThreshold) {
            return index - 1;
        } else {
            return index;
        }
    }

    public int load(List<Integer> ticks) {
        if (ticks == null || ticks.isEmpty()) {
            return 0;
        }
        // Clearing only after the input check keeps the current table when an empty or null list
        // is passed.
        table.clear();

        int i = 0;
        while (i < ticks.size()) {
            table.put(i + 1, ticksToMs(ticks.get(i)));
            i++;
        }
        return ticks.size();
    }
}
