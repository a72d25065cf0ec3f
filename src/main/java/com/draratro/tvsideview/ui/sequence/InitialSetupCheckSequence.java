/*
 * Runs an initial-setup check on a new background thread, started through start2, and reports a
 * Status through StatusCallback by posting to the Handler created in the constructor. postStatus
 * wraps each status in a PostStatusRunnable on that Handler. Helper methods start a channel-list
 * refresh and a view-type resolution, and each passes the caller's CountDownLatch to its callback.
 * Other helpers reset the setup state or mark setup as finished on the application.
 */
package com.draratro.tvsideview.ui.sequence;

import android.content.Context;
import android.os.Handler;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.viewtype.ViewTypeResolver;
import com.draratro.tvsideview.functions.settings.channels.refreshchannels.task.RefreshChannelListTask;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.concurrent.CountDownLatch;

public class InitialSetupCheckSequence {

    static String TAG = InitialSetupCheckSequence.class.getSimpleName();

    private final Context context;
    private final Handler mainHandler;
    final StatusCallback callback;
    private final Runnable workerRunnable;

    Status initialStatus;
    Status finalStatus;

    private static final int RETRY_LIMIT = 2;

    public static enum Status {
        GeneralError,
        Available,
    }

    /**
     * should run in UI Thread
     */
    public static void start2(Context context, StatusCallback callback) {
        new InitialSetupCheckSequence(context, callback).startBackgroundThread();
    }

    private InitialSetupCheckSequence(Context context, StatusCallback callback) {
        this.workerRunnable = new SetupWorkerRunnable(this);
        // A Handler created without a Looper binds to the calling thread's looper, which is why
        // start2 must be called on the UI thread for statuses to arrive there.
        this.mainHandler = new Handler();
        this.callback = callback;
        this.context = context;
    }

    private void startBackgroundThread() {
        new Thread(workerRunnable).start();
    }

    final void resetSetupState() {
        // The application object must be a TvSideView; otherwise this cast throws
        // ClassCastException.
        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        tvSideView.resetSetupState();
    }

    final void finishSetupFlag() {
        TvSideView app = (TvSideView) context.getApplicationContext();
        app.setSetupFinished();
    }

    private void postStatus(Status status) {
        mainHandler.post(new PostStatusRunnable(this, status));
    }

    private void refreshChannelList(final CountDownLatch doneSignal) {
        RefreshChannelListTask refreshChannelListTask
                = new RefreshChannelListTask(context, new ChannelRefreshCallback(this, doneSignal));
        // Runs on the shared ThreadPoolExecutorWrapper executor rather than the task's default
        // executor.
        refreshChannelListTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    final void awaitViewTypeCheck(final CountDownLatch doneSignal) {
        // Starts the resolution and returns at once; only the latch held by ViewTypeCallback
        // tracks completion.
        new ViewTypeResolver(context).resolveViewType(new ViewTypeCallback(this, doneSignal));
    }

    public interface StatusCallback {
        public void onResult(InitialSetupCheckSequence.Status status);
    }
}
