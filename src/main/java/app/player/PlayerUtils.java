package app.player;

import android.text.TextUtils;

import com.draratro.tvsideview.R;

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

    /**
     * True when the play intent names the service of the content (its "service_id" extra).
     */
    public static boolean isDtcpProfile(String serviceId) {
        return !TextUtils.isEmpty(serviceId);
    }

    /**
     * Message of an error the native player reports while playing; its code is shown under it.
     */
    public int getErrorMessageId(int errorCode, boolean isLocalMode) {
        return R.string.IDMR_TEXT_CANT_PLAYBACK;
    }

    /**
     * Message of an error the native player returns while content is set up or started.
     */
    public int getPrepareErrorMessageId(int errorCode, boolean isLocalMode) {
        return R.string.IDMR_TEXT_CANT_PLAYBACK;
    }
}
