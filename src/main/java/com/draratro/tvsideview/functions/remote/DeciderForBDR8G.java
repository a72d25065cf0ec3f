/*
 * Decides which Bdr8gModel a device is by chaining asynchronous checks and reports one Result to a
 * ResultListener. decideBDR8GModel shows a progress dialog and starts a client query. The query's
 * callback leads through AvindexModelListener and TvcomboSelectingListener, which wrap the
 * caller's listener. The icon-based check runs on a TvcomboCheckThread. Results sent through
 * postResult dismiss the dialog and reach the listener on the main looper.
 */
package com.draratro.tvsideview.functions.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.draratro.tvsideview.common.devicerecord.Bdr8gModel;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.phone.R;

import app.internal.core.common.TvSideView;
import app.internal.core.common.device.DeviceIcon;
import app.internal.core.common.device.DeviceIcons;
import app.internal.core.common.log.DevLog;
import app.internal.core.functions.remote.AvindexModelListener;
import app.internal.core.functions.remote.ResultRunnable;
import app.internal.core.functions.remote.SkpCheckCallback;
import app.internal.core.functions.remote.TvcomboCheckThread;
import app.internal.core.functions.remote.TvcomboSelectingListener;

import java.net.MalformedURLException;
import java.net.URL;

public class DeciderForBDR8G {
    public static final String TAG = DeciderForBDR8G.class.getSimpleName();

    public static enum Result {
        Success,
        Failure;
    }

    public interface ResultListener {
        public void onResult(Result result, Bdr8gModel model);
    }

    public static final long DEFAULT_DELAY = 1225L;

    public final Context context;
    /**
     * Bound to the context's main looper, so runnables posted by postResult run on the UI thread
     * even when the result comes from a worker thread.
     */
    public final Handler handler;

    /**
     * Created lazily and reused across calls; whether it is showing is what decideBDR8GModel
     * checks before starting another decision.
     */
    public ProgressDialog progressDialog;

    public DeciderForBDR8G(Context activityContext) {
        this.context = activityContext;
        this.handler = new Handler(context.getMainLooper());
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Public static routes to the private postResult and checkBdr8gTvcombo, for code that is
     * handed this decider instance.
     */
    public static void notifyResult(DeciderForBDR8G decider, ResultListener listener, Result result, Bdr8gModel model) {
        decider.postResult(listener, result, model);
    }

    public static void startTvcomboCheck(DeciderForBDR8G decider, DeviceRecord device, ResultListener listener) {
        decider.checkBdr8gTvcombo(device, listener);
    }

    public void decideBDR8GModel(DeviceRecord device, final ResultListener listener) {
        DevLog.e(TAG, "decideBDR8GModel");
        // NOTE: Not to show duplicate progress dialog
        if (isProgressDialogShowing()) {
            // On this early return the listener is not called for the request.
            return;
        }

        final TvcomboSelectingListener selectingTvcombo = new TvcomboSelectingListener(this, listener);
        final AvindexModelListener avindexModel = new AvindexModelListener(this, listener, device, selectingTvcombo);

        showProgressDialog();
        checkBbr8gSkip(device, avindexModel);
    }

    private void checkBbr8gSkip(DeviceRecord device, final ResultListener listener) {
        DevLog.e(TAG, "checkBbr8gSkp");
        String deviceId = device.getDeviceId();
        TvSideView application = (TvSideView) context.getApplicationContext();
        // Only this query is issued here; what follows is up to SkpCheckCallback, which receives
        // this decider and the AvindexModelListener.
        application.getRemoteClientManager().getClient(deviceId).query(5, 0, new SkpCheckCallback(this, listener));
    }

    private void checkBdr8gTvcombo(DeviceRecord device, final ResultListener listener) {
        DevLog.e(TAG, "checkBdr8gTvcombo");
        URL target;
        try {
            target = findIconUrl(device);
            DevLog.e(TAG, "target url: " + target);
        } catch (MalformedURLException e) {
            // These failures call listener.onResult directly on the calling thread rather than
            // going through postResult.
            listener.onResult(Result.Failure, null);
            return;
        }
        if (target == null) {
            listener.onResult(Result.Failure, null);
            return;
        }
        new TvcomboCheckThread(this, target, listener).start();
    }

    private URL findIconUrl(DeviceRecord device) throws MalformedURLException {
        // Picks the first icon whose URL ends with "/icon-0.png" and returns null when none
        // matches; a malformed matching URL throws instead of moving on to later icons.
        for (DeviceIcon icon : DeviceIcons.getIcons(device)) {
            if (icon.getUrl().endsWith("/icon-0.png")) {
                return new URL(icon.getUrl());
            }
        }
        return null;
    }

    private void showProgressDialog() {
        DevLog.e(TAG, "show progress dialog");

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(context.getText(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING).toString());
        // Cancelable, so the user can close it with back; once it is closed,
        // isProgressDialogShowing returns false and decideBDR8GModel no longer returns early.
        progressDialog.setCancelable(true);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        DevLog.e(TAG, "dismiss progress dialog");

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private boolean isProgressDialogShowing() {
        return ((progressDialog != null) && progressDialog.isShowing());
    }

    private void postResult(final ResultListener listener, final Result result, final Bdr8gModel model) {
        // Dismisses first, then posts ResultRunnable so the listener runs on the main looper after
        // the current message finishes.
        dismissProgressDialog();
        handler.post(new ResultRunnable(this, listener, result, model));
    }
}
