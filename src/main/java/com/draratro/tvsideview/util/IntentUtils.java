/*
 * Launches activities from implicit intents: URLs, store pages, the register-device action and
 * text shares. Each path first checks with canResolveIntent that some activity handles the intent,
 * and otherwise shows the same no-browser toast. The open-URL and market variants all reach
 * openUrlInternal, where a negative requestCode selects startActivity and any other value selects
 * startActivityForResult.
 */
package com.draratro.tvsideview.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.tvsideview.R;

import java.util.List;

public class IntentUtils {
    public static final String TAG = "j";

    public static final String MARKET_URL_PREFIX = "market://details?id=";

    public static final String FAVICON_EXTRA = "share_favicon";
    public static final String SEARCH_KEY_EXTRA = "share_tvs_search_key";

    /**
     * Counts an intent as resolvable only when PackageManager lists at least one activity for it.
     * A null activity, manager or list counts as unresolvable.
     */
    public static boolean canResolveIntent(Activity activity, Intent intent) {
        if (activity == null) {
            return false;
        }

        PackageManager pm = activity.getPackageManager();
        if (pm == null) {
            return false;
        }

        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
        if (appList == null) {
            return false;

        }
        if (appList.size() == 0) {
            // application not found!
            return false;
        }
        return true;
    }

    public static void launchRegisterDevice(Activity activity) {
        if (activity == null) {
            return;
        }

        final String action = "com.draratro.remotecontrol.action.REGISTER_DEVICE";
        Intent intent = new Intent(action);
        if (!canResolveIntent(activity, intent)) {
            showErrorToast(activity);
            return;
        }

        activity.startActivity(intent);
    }

    public static void openMarketPage(final Activity activity, String packageName) {
        // Passes -1, so the page opens with startActivity and no result is expected.
        openMarketPageForResult(activity, packageName, -1);
    }

    public static void openMarketPageForResult(final Activity activity, String packageName, final int requestCode) {
        openUrlForResult(activity, MARKET_URL_PREFIX + packageName, requestCode);
    }

    public static void openUrl(Activity activity, String url) {
        openUrlWithExtras(activity, url, null);
    }

    public static void openUrlForResult(Activity activity, String url, final int requestCode) {
        openUrlInternal(activity, url, null, requestCode);
    }

    public static void openUrlWithExtras(Activity activity, String url, Bundle extras) {
        openUrlInternal(activity, url, extras, -1);
    }

    /**
     * A null activity or an empty url returns silently, with no toast.
     */
    public static void openUrlInternal(Activity activity, String url, Bundle extras, final int requestCode) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!canResolveIntent(activity, intent)) {
            showErrorToast(activity);
            return;
        }

        // Extras are attached only after the resolution check; activity resolution does not look
        // at extras.
        if (extras != null) {
            intent.putExtras(extras);
        }

        intent.toString();

        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void shareText(Activity activity, String text, String subject, Bitmap favIcon) {
        shareContent(activity, text, subject, favIcon, null);
    }

    /**
     * Empty text aborts. The subject, favicon bitmap and search key are added only when present,
     * under the standard subject extra and this class's two custom keys.
     */
    public static void shareContent(Activity activity, String text, String subject, Bitmap favIcon, String tvsSearchKey) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (favIcon != null) {
            intent.putExtra(FAVICON_EXTRA, favIcon);
        }

        if (!TextUtils.isEmpty(tvsSearchKey)) {
            intent.putExtra(SEARCH_KEY_EXTRA, tvsSearchKey);
        }

        // Resolution is tested on the bare ACTION_SEND intent. The chooser that wraps it is titled
        // with the share menu string.
        if (!canResolveIntent(activity, intent)) {
            showErrorToast(activity);
            return;
        }

        activity.startActivity(
                Intent.createChooser(intent, activity.getResources().getString(R.string.COMMON_209_MENU_SHARE)));
    }

    /**
     * Posts the toast through runOnUiThread, so it can be called from a background thread.
     */
    public static void showErrorToast(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showToast(activity, R.string.TOAST_APP_NO_BROWSER_FOUND, Toast.LENGTH_SHORT);
            }
        });
    }
}
