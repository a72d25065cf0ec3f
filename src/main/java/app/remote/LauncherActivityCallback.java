/*
 * Passes a launcher function-executed event to the application's remote manager, which starts
 * remote selection for that execute type with the launcher activity.
 */
package app.remote;

import android.os.Bundle;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.FunctionActionListener;
import com.draratro.tvsideview.functions.LauncherActivity;

import java.lang.ref.WeakReference;

public class LauncherActivityCallback implements FunctionActionListener{
    public static final String TAG = "e";
    /**
     * Held weakly so this listener does not keep the activity alive. Once the activity is
     * collected, events are dropped without error.
     */
    public final WeakReference<LauncherActivity> activityRef;

    public LauncherActivityCallback(LauncherActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onFunctionExecuted(Bundle fragmentBundle, ExecuteType type) {
        LauncherActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ((TvSideView) activity.getApplicationContext()).getRemoteManager().startRemoteSelection(type, activity);
    }
}
