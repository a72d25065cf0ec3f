/*
 * Selects a renderer on a background thread. doInBackground casts the application context to
 * TvSideView and passes the stored device id to that manager's selectRenderer. The task returns no
 * result.
 */
package app.dlna;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.tvsideview.TvSideView;

public class BackgroundCallTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "a";

    public final Context context;
    public final String deviceId;

    public BackgroundCallTask(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
    }

    @Override
    public Void doInBackground(Void... params) {
        // With a null context the task finishes without selecting any renderer.
        if (context == null) {
            return null;
        }

        // Hand the device over to the application's remote manager off the UI thread
        ((TvSideView) context.getApplicationContext()).getDmcPelneRaManager().selectRenderer(deviceId);
        return null;
    }
}
