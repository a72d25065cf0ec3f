/*
 * Lazily created shared instance holding two event counters. isSingleEvent is true while their sum
 * is at most one: first 1 and second 0 gives true, 1 and 1 gives false. reset sets both back to
 * zero.
 */
package app.notify;

public class ActionCounter {
    public static ActionCounter instance;
    public int secondCount = 0;
    public int firstCount = 0;

    public static ActionCounter getInstance() {
        if (instance == null) {
            instance = new ActionCounter();
        }
        return instance;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public int getFirstCount() {
        return firstCount;
    }

    public void incrementSecond() {
        secondCount++;
    }

    public void incrementFirst() {
        firstCount++;
    }

    public boolean isSingleEvent() {
        int sum = firstCount + secondCount;
        return sum <= 1;
    }

    public void reset() {
        firstCount = 0;
        secondCount = 0;
    }
}
