/*
 * setFlag has an empty body, so the value passed is ignored.
 */
package app.media2;

public class PlaybackFlags {
    public static void setFlag(boolean isOfflineMode) {
    }
}
