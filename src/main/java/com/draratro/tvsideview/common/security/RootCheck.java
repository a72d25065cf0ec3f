/*
 * Decides whether the device passes a security gate by first checking Google Play services
 * availability and then asking DeweyDataManager whether the device is rooted, caching the outcome
 * in the shared static checkResult. checkWithXposedGuard reports ROOTED when the Xposed
 * installer's launcher activity is present. Otherwise it delegates to check only when the TV
 * feature is not available. Results reach the caller synchronously through RootCheckCallback.
 */
package com.draratro.tvsideview.common.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.dtcpplayer.dewey.DeweyDataManager;

import java.util.List;

public class RootCheck
{
    public enum RootCheckResult
    {
        SUCCESS,
        GOOGLE_PLAYSERVICE_UNAVAILABLE,
        ROOTED,
        NOT_CHECKED
    }

    public interface RootCheckCallback
    {
        void onResult(final RootCheckResult pResult);
    }

    public static final String XPOSED_INSTALLER_PACKAGE = "de.robv.android.xposed.installer";
    public static final String LOG_TAG = "RootCheck";

    /**
     * Shared by every caller. Once it is SUCCESS or ROOTED it is reused and not recomputed, while
     * NOT_CHECKED or GOOGLE_PLAYSERVICE_UNAVAILABLE cause a fresh check on the next call.
     */
    public static RootCheckResult checkResult = RootCheckResult.NOT_CHECKED;

    public static void check(final Context context, final RootCheckCallback pCallback)
    {
        // A Play services failure is retried on each call, so the check can proceed after Play
        // services becomes available.
        if (
                checkResult.equals(RootCheckResult.NOT_CHECKED) ||
                        checkResult.equals(RootCheckResult.GOOGLE_PLAYSERVICE_UNAVAILABLE)
                ) {
            int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (availability != ConnectionResult.SUCCESS) {
                checkResult = RootCheckResult.GOOGLE_PLAYSERVICE_UNAVAILABLE;
                // Shows the platform's error notification for this availability code, and the root
                // test is skipped in this case.
                GoogleApiAvailability.getInstance().showErrorNotification(context, availability);
            } else if(DeweyDataManager.isDeviceRooted(context)) {
                checkResult = RootCheckResult.ROOTED;
            } else {
                checkResult = RootCheckResult.SUCCESS;
            }
        }

        // The callback runs on the calling thread before check returns. A null callback only
        // updates the cache.
        if (pCallback != null) {
            pCallback.onResult(checkResult);
        }
    }

    public static boolean isXposedInstalled(Context context)
    {
        // Only launcher activities are queried, so the installer is found only if it exposes one.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo.applicationInfo.packageName.equals(XPOSED_INSTALLER_PACKAGE)) {
                return true;
            }
        }
        return false;
    }

    public static void checkWithXposedGuard(final Context context, final RootCheckCallback pCallback)
    {
        if (isXposedInstalled(context)) {
            if (pCallback != null) {
                pCallback.onResult(RootCheckResult.ROOTED);
            }
        } else if (!AndroidCompatUtil.isTvFeatureAvailable(context )){
            check(context, pCallback);
        } else {
            if (pCallback != null) {
                pCallback.onResult(RootCheckResult.SUCCESS);
            }
        }
    }
}
