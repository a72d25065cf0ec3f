/*
 * Runs on a new thread, executes the ad-ID manager on the shared AsyncTask pool and blocks until
 * it finishes, so the result reaches the view through the listener. If the wait throws, the
 * manager is cancelled and a failure runnable is posted to the activity's UI thread.
 */
package com.draratro.csx.ad.mobile.view;

import android.app.Activity;
import android.os.AsyncTask;

import com.draratro.csx.ad.mobile.adid.AdIdManager;
import com.draratro.csx.ad.mobile.common.AdProperty;
import com.draratro.csx.ad.mobile.common.AdProperty.ProgressType;

/*default*/ final class WebAdViewWithGoogleAdId$AdIdTask implements Runnable
{
    /*default*/ final WebAdViewWithGoogleAdId owner;
    /*default*/ AdProperty.ProgressType progressType;

    public WebAdViewWithGoogleAdId$AdIdTask(WebAdViewWithGoogleAdId webView, AdProperty.ProgressType progressType)
    {
        this.owner = webView;
        this.progressType = progressType;
    }

    @Override
    public final void run() {
        AdIdManager manager = new AdIdManager(owner.context2,
                new WebAdViewWithGoogleAdId$AdIdManagerListenerImpl(owner), progressType);
        try
        {
            // get() blocks this worker thread, not the UI thread, until the manager completes; the
            // empty array is the varargs input.
            manager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]).get();
        }
        catch (Throwable ex)
        {
            manager.cancel(true);

            if (owner.context2 != null)
            {
                // runOnUiThread needs an Activity, so this failure path requires the view's
                // context to be one.
                Activity activity = (Activity) owner.context2;
                activity.runOnUiThread(new AdIdFailureRunnable(this));
            }
        }
    }
}
