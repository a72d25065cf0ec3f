/*
 * Immutable holder of an optional name and a start/end pair of long values.
 */
package view.work;

public class WorkRange {

    public final String name;
    public final long start;
    public final long end;

    public WorkRange(String name, long start, long end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public WorkRange(String name) {
        // Name-only ranges use -1 for both start and end, and the two-long constructor leaves the
        // name null.
        this(name, -1, -1);
    }

    public WorkRange(long start, long end) {
        this(null, start, end);
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public String getName() {
        return name;
    }
}
