/*
 * Listens for the download error log broadcast, writes its four int extras to the error log and
 * hands them to the application object as a remote play error. Any other action is written to the
 * log and then dropped.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.media2.DradaTecLog;

import com.draratro.tvsideview.RemotePlayErrorListener;

public class DownloadErrorReceiver extends BroadcastReceiver {
    public static final String TAG = "c";

    public static final String ACTION_DOWNLOAD_ERROR_LOG = "com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_LOG";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DradaTecLog.print(TAG, "BroadCastReceiver getAction = " + action);

        if(ACTION_DOWNLOAD_ERROR_LOG.equals(action)){
            // A missing extra defaults to -1 for dmsModelName and operationType and to 0 for
            // errorDomain and errorCode. The listener receives those values whenever the sender
            // left a field out.
            int dmsModelName = intent.getIntExtra("dmsModelName", -1);
            int operationType = intent.getIntExtra("operationType", -1);
            int errorDomain = intent.getIntExtra("errorDomain", 0);
            int errorCode = intent.getIntExtra("errorCode", 0);

            DradaTecLog.printError(TAG, " - dmsModelName:" + dmsModelName);
            DradaTecLog.printError(TAG, " - operationType:" + operationType);
            DradaTecLog.printError(TAG, " - errorDomain:" + errorDomain);
            DradaTecLog.printError(TAG, " - errorCode:" + errorCode);

            // The application object must implement RemotePlayErrorListener, or this cast throws.
            // The four values are passed on in this order.
            RemotePlayErrorListener listener = (RemotePlayErrorListener) context.getApplicationContext();
            listener.onRemotePlayError(dmsModelName, operationType, errorDomain, errorCode);
        }
    }
}
