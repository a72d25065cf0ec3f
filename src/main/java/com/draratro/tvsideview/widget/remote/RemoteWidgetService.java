/*
 * A start-only service that runs widget jobs one at a time off the main thread. Callers build its
 * intent with createIntent, which stores a Job name in the extras. onStartCommand parses that name
 * back, builds a UiActionJob for UI_ACTION and queues it on a single-thread executor, so jobs run
 * in the order they arrive. A job with no matching case queues nothing. Creating the service marks
 * the application's DeviceDetectionAssistant active, and destroying it shuts the executor down.
 */
package com.draratro.tvsideview.widget.remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.draratro.tvsideview.TvSideView;

import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteWidgetService extends Service {

    public static final String TAG = RemoteWidgetService.class.getSimpleName();
    /**
     * Created in onCreate and shut down in onDestroy; its single thread keeps jobs in order.
     */
    public ExecutorService executor;

    public static enum Job {
        UI_ACTION, UPDATE_REQUEST;

        /**
         * These keys are shared by the setters and the static getters below, so readers must use
         * the same Job helpers as writers.
         */
        public static final String EXT_INNER_INTENT = "RemoteWidgetService.Action.EXT_INTENT";
        public static final String EXT_ACTION = "RemoteWidgetService.Action.EXT_ACTION";
        public static final String EXT_WIDGET_IDS = "RemoteWidgetService.Action.EXT_WIDGET_IDS";

        public Job setAction(final Intent intent) {
            // Stores the constant's name, which parseFromIntent turns back into a Job with
            // valueOf.
            intent.putExtra(Job.EXT_ACTION, this.toString());
            return this;
        }

        public Job setWidgetId(final Intent intent, final int[] widgetIds) {
            intent.putExtra(Job.EXT_WIDGET_IDS, widgetIds);
            return this;
        }

        public Job setInnerIntent(final Intent intent, final Intent innerIntent) {
            intent.putExtra(Job.EXT_INNER_INTENT, innerIntent);
            return this;
        }

        public static int[] getWidgetIds(final Intent intent) {
            return intent.getIntArrayExtra(EXT_WIDGET_IDS);
        }

        public static Intent getInnerIntent(final Intent intent) {
            return intent.getParcelableExtra(EXT_INNER_INTENT);
        }

        public static Job parseFromIntent(final Intent intent) {
            final String action = intent.getStringExtra(EXT_ACTION);
            if (action != null) {
                // valueOf throws IllegalArgumentException for a name that matches no constant;
                // only a missing extra gives null.
                return valueOf(action);
            } else {
                return null;
            }
        }
    }

    public static Intent createIntent(final Context context, final Job job) {
        final Intent intent = new Intent(context, RemoteWidgetService.class);
        job.setAction(intent);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        executor = Executors.newSingleThreadExecutor();
        // setActive is called only when the application returns a filter.
        if (getAppComponent() != null) {
            getAppComponent().setActive(true);
        }
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued jobs finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    public DeviceDetectionAssistant getAppComponent() {
        return ((TvSideView) getApplicationContext()).getRemoteDeviceFilter();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // A null intent does no work and returns the superclass's default start mode.
        if (intent == null) {
            Logger.warn(TAG, "received onStartCommand with null intent");
            return super.onStartCommand(intent, flags, startId);
        }
        final Bundle bundle = intent.getExtras();
        // The flag comes from the outer intent, where RemoteWidgetProvider copies it.
        final boolean wearRemote = bundle.getBoolean("wearRemoteExtra", false);

        final Job action = Job.parseFromIntent(intent);
        if (action != null) {
            Logger.debug(TAG, "processing action:" + action);

            Runnable job = null;
            // Only UI_ACTION maps to a runnable, so job stays null for any other Job.
            switch (action) {
                case UI_ACTION:
                    job = new UiActionJob(this, intent, wearRemote);
                    break;
            }

            if (job != null) {
                executor.execute(job);
            }

        } else {
            Logger.warn(TAG, "comes intent but no parsable action");
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }

}
