package view.work;

/**
 * Airing state of a VOD or broadcast item at one moment: whether it is on air now, the minutes
 * left until its start (-1 when no countdown applies) and the text to show for it.
 */
public class VodTimeInfo {

    public final boolean onAir;
    public final int timeUntilStart;
    public final String displayText;

    public VodTimeInfo(boolean onAir, int timeUntilStart, String displayText) {
        this.onAir = onAir;
        this.timeUntilStart = timeUntilStart;
        this.displayText = displayText;
    }

    public boolean isOnAir() {
        return onAir;
    }

    public int getTimeUntilStart() {
        return timeUntilStart;
    }

    public String getDisplayText() {
        return displayText;
    }
}
