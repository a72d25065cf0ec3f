package com.draratro.tvsideview.common;

import android.os.Handler;
import android.os.Looper;

import com.draratro.tvsideview.common.player.SomcPlayerSupportManager;
import com.draratro.tvsideview.common.recorder.RecorderSupportManager;

/**
 * Stops the app's other background services (the recorder pairing service and the player support
 * service) once the app has had no started activity for a while, the same way as
 * ConnectionServiceKiller: start() when the last activity stops, stop() when one starts again,
 * kill() at once. Activities start them again when needed.
 */
public final class OtherServiceKiller {

    /** How long the services are kept after the last activity stopped. */
    public static final long SHUTDOWN_DELAY_MS = 60 * 1000L;

    private static final OtherServiceKiller sInstance = new OtherServiceKiller();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable shutdown = new Runnable() {
        @Override
        public void run() {
            stopNow();
        }
    };

    private OtherServiceKiller() {
    }

    public static OtherServiceKiller getInstance() {
        return sInstance;
    }

    public void start() {
        handler.removeCallbacks(shutdown);
        handler.postDelayed(shutdown, SHUTDOWN_DELAY_MS);
    }

    public void stop() {
        handler.removeCallbacks(shutdown);
    }

    public void kill() {
        handler.removeCallbacks(shutdown);
        stopNow();
    }

    private void stopNow() {
        RecorderSupportManager.getInstance().release();
        SomcPlayerSupportManager.getInstance().release();
    }
}
