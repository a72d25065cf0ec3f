/*
 * Sends a download error report as an explicit broadcast to DownloadErrorReceiver, tagged with the
 * action, model value and operation type fixed at construction or by setValues, plus the error
 * domain and code given on each call.
 */
package app.cylalia;

import app.download.DownloadErrorReceiver;

import android.content.Context;
import android.content.Intent;

public class DownloadErrorBroadcaster {
    public static final String TAG = "a";
    public static final String ACTION_DOWNLOAD_ERROR_LOG = "com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_LOG";
    public static final String EXTRA_DMS_MODEL_NAME = "dmsModelName";
    public static final String EXTRA_OPERATION_TYPE = "operationType";
    public static final String EXTRA_ERROR_DOMAIN = "errorDomain";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    /**
     * Action put on every sent intent; it is whatever the caller passed, not necessarily
     * ACTION_DOWNLOAD_ERROR_LOG.
     */
    public String action;
    public int modelName;
    public int operationType;
    public Context context;

    public DownloadErrorBroadcaster(Context context, String action, int modelName, int operationType) {
        setValues(context, action, modelName, operationType);
    }

    public final void setValues(Context context, String action, int modelName, int operationType) {
        this.context = context;
        this.action = action;
        this.modelName = modelName;
        this.operationType = operationType;
    }

    public void sendErrorBroadcast(int errorDomain, int errorCode) {
        // Without a context no intent can be built or sent, so a null context makes the call a
        // silent no-op.
        if (context == null) {
            return;
        }

        // Naming the component class makes the intent explicit, so it is delivered to
        // DownloadErrorReceiver whatever the action string is.
        Intent intent = new Intent(context, DownloadErrorReceiver.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_DMS_MODEL_NAME, modelName);
        intent.putExtra(EXTRA_OPERATION_TYPE, operationType);
        intent.putExtra(EXTRA_ERROR_DOMAIN, errorDomain);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        context.sendBroadcast(intent);
    }
}
