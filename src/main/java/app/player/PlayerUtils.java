package app.player;

/**
 * Player helpers shared by the playback screens and the playback action log.
 */
public class PlayerUtils {
    private static final PlayerUtils INSTANCE = new PlayerUtils();

    public static PlayerUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A position in seconds as hh:mm:ss; 3725 gives 01:02:05. Hours do not wrap at 24.
     */
    public String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
