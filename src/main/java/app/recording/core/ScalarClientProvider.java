/*
 * Fetches the ScalarClient for a device uuid from the application's RemoteClientManager and turns
 * the two handled lookup failures into a null result.
 */
package app.recording.core;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.scalar.ScalarClient;

public class ScalarClientProvider {

    public Context               context;
    public static final String TAG = "k";

    public ScalarClientProvider(Context ctx) {
        context = ctx;
    }

    public ScalarClient getScalarClient(String uuid) {
        TvSideViewApplication container = (TvSideViewApplication) context.getApplicationContext();
        RemoteClientManager   manager         = container.getRemoteClientManager();
        ScalarClient        client        = null;
        // A ClientTypeException or IllegalArgumentException is logged at debug level and
        // swallowed, so callers get null and must check for it; any other exception still
        // propagates.
        try {
             client = manager.getScalarClient(uuid);
        } catch (RemoteClientManager.ClientTypeException exception) {
            RecordingLog.logDebug(TAG, exception.getMessage());
        } catch (IllegalArgumentException exception) {
            RecordingLog.logDebug(TAG, exception.getMessage());
        }
        return client;
    }
}
