/*
 * Returns the remote manager's client as a ZoomControl, but only for the IRCC client id and a
 * non-null context.
 */
package app.remote2;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.ZoomControl;
import com.draratro.tvsideview.functions.remote.RemoteManager;

public class RemoteClientFactory {
    public static final String IRCC_TYPE = "IRCC";

    public static ZoomControl getIrccDeviceRecord(Context context, String clientId) {
        ZoomControl rc = null;
        if (context == null) {
            return rc;
        }
        // Calling equals on the constant lets a null clientId fall through to the null result.
        if (IRCC_TYPE.equals(clientId)) {
            rc = RemoteManager.getRemoteManager(context).getRemoteClient();
        }
        return rc;
    }
}
