/*
 * Checks that a launch intent carries both expected extras and a usable address before the player
 * acts on it.
 */
package app.player;

import android.content.Intent;

public class LaunchIntents {

    public static final String tag = "g";

    public static boolean isValidLaunchIntent(Intent intent) {
        if (intent == null) {
            return false;
        } else if (!intent.hasExtra("tpapp_address") || !intent.hasExtra("tp_device_id")) {
            return false;
        } else {
            long ip = intent.getLongExtra("tpapp_address", -1);
            String deviceId = intent.getStringExtra("tp_device_id");
            // getLongExtra falls back to -1 when the value is absent or not a long, so only the
            // address decides the result.
            return ip != -1;
        }
    }
}
