/*
 * Performs the same lookup as ScalarClientProvider, but for the XsrsClient of a device uuid from
 * the application's RemoteClientManager.
 */
package app.recording.core;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;

public class XsrsClientProvider {
    public Context                            context;
    public static final String TAG   = "n";

    public XsrsClientProvider(Context ctx) {
        this.context = ctx;
    }

    public XsrsClient getXsrsClient(String uuid) {
        TvSideViewApplication container = (TvSideViewApplication) context.getApplicationContext();
        RemoteClientManager   rcm    = container.getRemoteClientManager();
        XsrsClient rci = null;
        // Both handled failures are only logged at debug level and leave rci null, so a null
        // return means no XsrsClient was obtained for that uuid.
        try {
             rci = rcm.getXsrsClient(uuid);
        } catch (RemoteClientManager.ClientTypeException exception) {
            RecordingLog.logDebug(TAG, exception.getMessage());
        } catch (IllegalArgumentException exception) {
            RecordingLog.logDebug(TAG, exception.getMessage());
        }
        return rci;
    }
}
