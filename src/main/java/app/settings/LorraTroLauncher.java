/*
 * Reacts to a launcher function being run: it logs a screen view for that function with the given
 * execute type, then posts a task that opens SettingsDetailedActivity on its broadcast-link detail
 * page. The activity is held only weakly, so once it has been collected the callback does nothing.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.FunctionActionListener;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.util.ScreenIdResolver;

import java.lang.ref.WeakReference;

public class LorraTroLauncher implements FunctionActionListener {
    public static final String TAG = "e";
    public final WeakReference<LauncherActivity> activityRef;
    public Handler handler;

    class OpenLorraTroTask implements Runnable {
        private final LauncherActivity activity;

        OpenLorraTroTask(LauncherActivity launcherActivity) {
            this.activity = launcherActivity;
        }

        @Override
        public void run() {
            Intent intent = new Intent(this.activity, SettingsDetailedActivity.class);
            intent.putExtra(SettingsKeys.SETTINGS_TAG_DETAIL_ACTIVITY, SettingsKeys.SETTINGS_DETAIL_BROADCAST_LINK);
            this.activity.startActivity(intent);
        }
    }

    public LorraTroLauncher(LauncherActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // new Handler() binds to the looper of the thread running this constructor, so the posted
        // task runs on that thread.
        this.handler = new Handler();
    }

    @Override
    public void onFunctionExecuted(Bundle bundle, ExecuteType executeType) {
        LauncherActivity activity = this.activityRef.get();
        if (activity != null) {
            ((TvSideView) activity.getApplication()).getActivityLog()
                    .reportScreenView(ScreenIdResolver.resolveScreenId("service:sony.com:tvsideview:lorratro"), executeType);
            if (this.handler == null) {
                this.handler = new Handler();
            }
            // Posting defers the start until the current message finishes; the task holds a strong
            // reference to the activity until it runs.
            this.handler.post(new OpenLorraTroTask(activity));
        }
    }
}
