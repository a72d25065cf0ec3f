/*
 * Receives the root-check result started by initializeWithRootCheck along with the arguments of
 * that call. A passing check resumes initialization on the shared executor through
 * RootCheckRunnable. Any other result is reported through DeweyInitializeManager.reportStatus
 * without initializing.
 */
package com.draratro.tvsideview.tvsplayer;

import android.content.Context;

import com.draratro.tvsideview.common.security.RootCheck;
import com.draratro.util.ThreadPoolExecutorWrapper;

public class RootCheckCallback implements RootCheck.RootCheckCallback {

    /**
     * These fields are held so that RootCheckRunnable can replay the original arguments after the
     * check passes.
     */
    public final DeweyInitializeManager.InitializeCallback callback;
    public final Context context;
    public final String packageName;
    public final boolean forceRenewal;

    public RootCheckCallback(DeweyInitializeManager.InitializeCallback callback, Context context, String packageName, boolean forceRenewal) {
        this.callback = callback;
        this.context = context;
        this.packageName = packageName;
        this.forceRenewal = forceRenewal;
    }

    @Override
    public void onResult(RootCheck.RootCheckResult result) {
        // ROOTED and GOOGLE_PLAYSERVICE_UNAVAILABLE map to their own statuses. Any other result
        // that is not SUCCESS maps to FATAL_ERROR.
        switch (result) {
            case SUCCESS: {
                // Initialization makes blocking server calls, so it runs on an executor thread
                // rather than the thread that delivered this result.
                ThreadPoolExecutorWrapper.EXECUTOR.execute(new RootCheckRunnable(this));
            }
            break;
            case ROOTED: {
                DeweyInitializeManager.reportStatus(callback, DeweyInitializeManager.DeweyInitializeStatus.DEVICE_ROOTED);
            }
            break;
            case GOOGLE_PLAYSERVICE_UNAVAILABLE: {
                //グーグルplay利用不可
                DeweyInitializeManager.reportStatus(callback, DeweyInitializeManager.DeweyInitializeStatus.GOOGLE_PLAY_SERVICE_UNAVAILABLE);
            }
            break;
            default: {
                DeweyInitializeManager.reportStatus(callback, DeweyInitializeManager.DeweyInitializeStatus.FATAL_ERROR);
            }
            break;
        }
    }
}
