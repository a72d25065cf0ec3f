package com.draratro.tvsideview.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Shuts the device connections down once the app has had no started activity for a while:
 * activities call start() when the last of them stops and stop() when one starts again; kill()
 * shuts down at once (the app finishes, or setup is left unfinished). Shutting down turns off
 * device detection and releases every client of the remote client manager, which then loads the
 * stored devices again.
 */
public final class ConnectionServiceKiller {

    /** How long the connections are kept after the last activity stopped. */
    public static final long SHUTDOWN_DELAY_MS = 60 * 1000L;

    private static final ConnectionServiceKiller sInstance = new ConnectionServiceKiller();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private TvSideViewApplication application;

    private final Runnable shutdown = new Runnable() {
        @Override
        public void run() {
            shutdownNow();
        }
    };

    private ConnectionServiceKiller() {
    }

    public static ConnectionServiceKiller getInstance() {
        return sInstance;
    }

    /** The Application whose connections are shut down; set once at its start. */
    public synchronized void init(TvSideViewApplication application) {
        this.application = application;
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
        shutdownNow();
    }

    private synchronized void shutdownNow() {
        if (application == null) {
            return;
        }
        application.getConnectionHelper().setEnabled(false);
        application.getRemoteClientManager().releaseAll();
        // The stored devices are known again, without connections, as in a new process: the
        // next screen or service that asks finds them.
        application.getRemoteClientManager().loadIpDevices();
    }
}
