/*
 * Starts UpnpServiceCp through a retrying timer and stops it only after a start has succeeded.
 * start gets the Intent from UpnpServiceIntents. StartRetryCallback then runs RetryTask at once
 * and every 500 ms, calling startService until it succeeds or attempts exceeds 10. The started
 * flag is written on the timer thread and read by stop, so it is volatile and stop sees the latest
 * value.
 */
package peltefen;

import android.content.Context;
import android.content.Intent;

import com.draratro.huey.dlna.UpnpServiceCp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * UPnPサービスを起動するためのクラス.
 *
 */
public class UpnpServiceStarter {

    public static final String TAG = "b";

    public final Context context;

    public volatile boolean started = false;

    /**
     * コンストラクタ.
     * @param context Context
     */
    public UpnpServiceStarter(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("null is not allowed to set context");
        }
        this.context = context;
    }

    /**
     * Start up the service.
     */
    public void start() {
        // Each call builds a new callback with its own Timer and attempt counter.
        UpnpServiceIntents.startServiceWhenReady(context, new StartRetryCallback(this));
    }

    /**
     * Stop the service.
     */
    public void stop() {
        // Without a successful start there is nothing to stop, so no stop request is sent.
        if (started) {
            context.stopService(new Intent(context, UpnpServiceCp.class));
            started = false;
        }
    }

    /**
     * This class wraps the starting of the service, retrying every 500 ms while
     * startService throws an IllegalStateException.
     */
    public static class StartRetryCallback implements UpnpServiceIntents.IntentCallback {

        public final UpnpServiceStarter starter;
        public Timer retryTimer;
        public int attempts;

        public StartRetryCallback(UpnpServiceStarter starter) {
            this.starter = starter;
            this.retryTimer = new Timer();
            this.attempts = 0;
        }

        @Override
        public void onIntentReady(Intent toSend) {
            retryTimer.schedule(new RetryTask(this, toSend), 0, 500);
        }

        public static class RetryTask extends TimerTask {

            public final StartRetryCallback callback;
            public final Intent intent;

            public RetryTask(StartRetryCallback callback, Intent intent) {
                this.callback = callback;
                this.intent = intent;
            }

            @Override
            public void run() {
            	// Trace: failures at attempts 0 through 10 give 11 tries, at 0, 500 … 5000 ms; the
            	// run at 5500 ms sees 11 and cancels the timer.
            	if (callback.attempts > 10) {
            		callback.retryTimer.cancel();
            		return;
            	}
                try {
                    callback.starter.context.startService(intent);
                    callback.starter.started = true;
                    // Cancelling after success stops any further periodic runs.
                    callback.retryTimer.cancel();
                } catch (IllegalStateException e) {
                    callback.attempts++;
                }
            }
        }

    }

}
