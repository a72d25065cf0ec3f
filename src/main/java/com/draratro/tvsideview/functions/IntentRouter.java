/*
 * Routes incoming launcher intents to app functions and screens on a LauncherActivity, using
 * static helpers only. dispatchIntent chooses a handler in this order: the intent action, then the
 * HYBRIDCAST_MODE host or extra, then any data URI when in Japan. dispatchNextFunction sends any
 * intent that isHandledIntent accepts through dispatchIntent, and otherwise chooses by the
 * EXTRA_NEXT_FUNCTION string. Each handler first checks a precondition, such as EPG being enabled
 * or a matching device being present, and on failure shows a toast and may fall back to
 * launchStoredFunction. Screens that must appear over a just-launched function are started through
 * runDelayed, and several of them also require isFunctionEnabled.
 */
package com.draratro.tvsideview.functions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.NotificationAction;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.telvalin.DownloadProgressManageActivity;
import com.draratro.tvsideview.functions.telvalin.TelvaLinNotifications;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.draratro.tvsideview.util.DeviceRecordHelper;
import com.draratro.tvsideview.util.ToastUtil;

import detail.DetailActionLogger;
import app.channel.EpgHelper;
import app.detail2.ProgramDisplayUtils;
import app.recording.core.RecordingFacade;
import app.epg.toppicks.RecordingReminderFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds no instance state; every member is static, so the activity passed in is the only context
 * each call works on.
 */
public class IntentRouter {
    public static final String TAG = "f";

    /**
     * Delay in milliseconds that runDelayed waits before handing its runnable to the UI thread.
     */
    public static final long DELAY_MILLIS = 100L;

    /**
     * Schedules a task on a new java.util.Timer's background thread. The task cancels the timer
     * and then posts the runnable with runOnUiThread, so the runnable itself always executes on
     * the UI thread. Cancelling inside the task ends the timer thread after its single run. The
     * caller returns at once, and the activity reference is held until the task fires.
     */
    public static void runDelayed(final LauncherActivity activity, final Runnable runnable) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                activity.runOnUiThread(runnable);
            }
        }, DELAY_MILLIS);
    }

    /**
     * Returns false for a null activity. In Japan both the initial setup flag and the region setup
     * flag must be set; elsewhere only initial setup counts. Callers use the result to decide
     * whether to run a follow-up screen or search after launching a function.
     */
    public static boolean isFunctionEnabled(LauncherActivity activity) {
        if (activity == null) {
            return false;
        }

        AppPreferences appPreferences = ((TvSideViewApplication) activity.getApplication()).getPreferences();
        if (CountryChecks.isJapan()) {
            return appPreferences.isInitialSetupCompleted()
                && appPreferences.isRegionSetupCompleted();
        } else {
            return appPreferences.isInitialSetupCompleted();
        }
    }

    /**
     * Cancels the TelvaLin notification only when the intent carries the reset extra as true; a
     * missing extra reads as false and leaves the notification in place.
     */
    public static void resetDownloadedNotificationIfNeeded(Context context, Intent intent) {
        boolean needResetNotification = intent.getBooleanExtra(
                "com.draratro.tvsideview.action.EXTRA_NEED_RESET_DOWNLOADED_NOTIFICATION", false);

        if (needResetNotification) {
            TelvaLinNotifications.cancelNotification(context);
        }
    }

    /**
     * Each recognised action returns after its handler. Later checks therefore run only for a null
     * or unmatched action, or for VIEW_LOCAL_VIDEOS without EXTRA_STORED_FUNCTION, which breaks
     * out of the switch.
     */
    public static void dispatchIntent(LauncherActivity activity, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.draratro.tvsideview.action.VIEW_WIRELESS_TRANSFER_PROGRESS_ON_REC_CONTENT":
                    openTelvaLinProgress(activity, intent);
                    return;
                case "com.draratro.tvsideview.action.VIEW_REC_CONTENT_INFO":
                    openRecContentInfo(activity, intent);
                    return;
                case "com.draratro.tvsideview.action.VIEW_TRANSFER_CONTENT":
                    openTransferContent(activity, intent);
                    return;
                case "com.draratro.tvsideview.action.VIEW_REC_CONTENT":
                    openRecContentList(activity, intent);
                    return;
                case "com.draratro.tvsideview.action.VIEW_EPG":
                    openImprovedEpg(activity, intent);
                    return;
                // ACTION_SEND, ACTION_SEARCH and the app's own search action share one handler
                // through case fall-through.
                case Intent.ACTION_SEND:
                case Intent.ACTION_SEARCH:
                case "com.draratro.tvsideview.action.SEARCH":
                    openSearch(activity, intent);
                    return;
                case "com.draratro.tvsideview.action.VIEW_LOCAL_VIDEOS":
                    if(intent.hasExtra("EXTRA_STORED_FUNCTION")) {
                        openLocalVideos(activity, intent);
                        return;
                    }
                    break;
            }
        }

        // Parses as (data present and host equals HYBRIDCAST_MODE_HOST) or (the boolean extra is
        // true), so the extra alone is enough even when there is no data.
        if (intent.getData() != null && HYBRIDCAST_MODE_HOST.equals(intent.getData().getHost())
                || intent.getBooleanExtra(HYBRIDCAST_MODE_EXTRA, false)) {

            openLorraTro(activity, intent, ExecuteType.otherapp);
            return;
        }

        // Outside Japan, a data URI that did not match the check above gets no handler here.
        if (intent.getData() != null && CountryChecks.isJapan()) {
            openExternalUri(activity, intent);
        }
    }

    /**
     * isHandledIntent is checked before the next function is considered. An intent with data, a
     * true mode extra or a recognised action is therefore routed by dispatchIntent, and its
     * EXTRA_NEXT_FUNCTION is ignored.
     */
    public static void dispatchNextFunction(LauncherActivity activity, Intent intent) {
        String nextFunction = intent.getStringExtra("EXTRA_NEXT_FUNCTION");
        if (isHandledIntent(intent)) {
            dispatchIntent(activity, intent);
            return;
        }

        // The extra holds an ExecuteType ordinal, and values()[ordinal] requires it to be within
        // the enum's range; a missing extra maps to ExecuteType.unknown.
        int executeTypeOrdinal = intent.getIntExtra("EXTRA_NEXT_EXECUTE_TYPE", ExecuteType.unknown.ordinal());
        ExecuteType executeType = ExecuteType.values()[executeTypeOrdinal];
        boolean isCategoryRoot = intent.getBooleanExtra("EXTRA_INITIAL_STATE", false);

        if ("service:sony.com:tvsideview:lorratro".equals(nextFunction)) {
            openLorraTro(activity, intent, executeType);
        } else if ("com.draratro.tvsideview.notifications.POPULAR_PROGRAM_NOTIFICATION_ON_CLICK".equals(nextFunction)) {
            openPopularPrograms(activity, intent);
            reportNotificationClick(
                    activity,
                    NotificationAction.NotificationType.popular
            );
        } else if ("com.draratro.tvsideview.notifications.RECORDING_REMINDER_NOTIFICATION_ON_CLICK".equals(nextFunction)) {
            openRecordingReminder(activity, intent);
        } else if ("service:sony.com:tvsideview:improvedepg".equals(nextFunction)) {
            openImprovedEpg(activity, intent);
        } else if ("service:sony.com:tvsideview:remote".equals(nextFunction)) {
            activity.launchFunction(nextFunction, new Bundle(), executeType);
        } else if (isCategoryRoot) {
            launchStoredFunction(activity, intent);
        }
    }

    /**
     * With a LorraTro device present, launches that function with an empty bundle and the given
     * execute type.
     */
    public static void openLorraTro(LauncherActivity activity, Intent intent, ExecuteType executeType) {
        Bundle bundle = new Bundle();
        if (DeviceRecordHelper.hasLorraTroDevice(activity.getApplicationContext())) {
            activity.launchFunction("service:sony.com:tvsideview:lorratro", bundle, executeType);
        } else {
            // Strips everything that would route the intent back here. Clearing the data and
            // setting the mode extra to false makes isHandledIntent ignore them. Removing a
            // lorratro EXTRA_NEXT_FUNCTION stops dispatchNextFunction from calling this method
            // again, so the re-dispatch moves on to the remaining routing.
            intent.setData(null);
            intent.putExtra(HYBRIDCAST_MODE_EXTRA, false);
            if ("service:sony.com:tvsideview:lorratro".equals(intent.getStringExtra("EXTRA_NEXT_FUNCTION"))) {
                intent.removeExtra("EXTRA_NEXT_FUNCTION");
            }
            dispatchNextFunction(activity, intent);
        }
    }

    /**
     * Launches the recording reminder function at once. Only when isFunctionEnabled does it then
     * open the trend for the notification's season id, 100 ms later on the UI thread. A missing
     * season id extra is passed on as null.
     */
    public static void openRecordingReminder(LauncherActivity activity, Intent notificationIntent) {
        String seasonId = notificationIntent.getStringExtra("recording_reminder_season_id_key");
        String.format("recordingReminderNotificationOnClickFunction: seasonId = %s", seasonId);
        activity.launchFunction("service:sony.com:tvsideview:recording_reminder", new Bundle(), ExecuteType.notification);

        if (isFunctionEnabled(activity)) {
            runDelayed(activity, new Runnable() {
                @Override
                public void run() {
                    RecordingReminderFragment.openTrendBySeasonId(activity, seasonId);
                }
            });
        }
    }

    /**
     * Shows the recording list, then starts DetailActivity over it with a fragment bundle naming
     * fragment id 0, the given info id and uuid, the EPG service and the RECORDING info type. The
     * detail start is delayed and happens only when isFunctionEnabled, while the screen view is
     * reported as CATEGORY_RECORDING in every case.
     */
    public static void openRecContentDetail(final LauncherActivity activity, final int infoId, final String uuid, final String title, ExecuteType executeType) {
        activity.launchFunction("service:sony.com:tvsideview:reclist", new Bundle(), executeType);
        final Bundle bundle = new Bundle();
        bundle.putInt("REC_FRAGMENT_ID", 0);
        bundle.putInt("ARG_INFO_ID", infoId);
        bundle.putString("ARG_UUID", uuid);
        bundle.putString("detail_title", title);
        bundle.putSerializable("service", DetailConfig.Service.EPG);
        bundle.putSerializable(
                "info_type",
                DetailConfig.InfoType.RECORDING
        );

        final Intent detailIntent = new Intent(activity, DetailActivity.class);
        detailIntent.putExtra("fragment_bundle", bundle);

        if (isFunctionEnabled(activity)) {
            runDelayed(activity, new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(detailIntent);
                }
            });
        }
        ((TvSideView) activity.getApplication()).getActivityLog().reportScreenView(
                ScreenID.CATEGORY_RECORDING,
                executeType
        );
    }

    /**
     * Mirrors openRecContentDetail for the wireless transfer list, with fragment id 3 and the
     * TRANSFER info type. Here the detail activity is started after the delay without checking
     * isFunctionEnabled.
     */
    public static void openTransferDetail(final LauncherActivity activity, final int infoId, final String uuid, final String title, ExecuteType executeType) {
        activity.launchFunction("service:sony.com:tvsideview:wirelesstransferlist", new Bundle(), executeType);
        final Bundle bundle = new Bundle();
        bundle.putInt("REC_FRAGMENT_ID", 3);
        bundle.putInt("ARG_INFO_ID", infoId);
        bundle.putString("ARG_UUID", uuid);
        bundle.putString("detail_title", title);
        bundle.putSerializable("service", DetailConfig.Service.EPG);
        bundle.putSerializable(
                "info_type",
                DetailConfig.InfoType.TRANSFER
        );

        final Intent detailIntent = new Intent(activity, DetailActivity.class);
        detailIntent.putExtra("fragment_bundle", bundle);

        runDelayed(activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(detailIntent);
            }
        });
        ((TvSideView) activity.getApplication()).getActivityLog().reportScreenView(
                ScreenID.CATEGORY_RECORDING,
                executeType
        );
    }

    /**
     * A null bundle is replaced by an empty one before the top picks function is launched.
     */
    public static void openTopPicks(LauncherActivity activity, Bundle bundle, ExecuteType executeType) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        activity.launchFunction("service:sony.com:tvsideview:toppicks", bundle, executeType);
    }

    /**
     * Popular programs are shown inside top picks, which is launched with
     * ExecuteType.notification.
     */
    public static void openPopularPrograms(LauncherActivity activity, Intent intent) {
        Bundle bundle = new Bundle();

        // With EPG disabled, the stored start function is launched unconditionally, unlike the
        // handlers that check getCurrentFragment first, and then a no-EPG toast is shown.
        if (!EpgHelper.isEpgEnabled(activity.getApplicationContext())) {
            launchStoredFunction(activity, intent);

            ToastUtil.showToast(activity.getApplicationContext(), R.string.intent_no_epg, Toast.LENGTH_SHORT);
            return;
        }
        // Only in Japan does the bundle ask top picks to scroll to the most.popular category at
        // start.
        if (CountryChecks.isJapan()) {
            bundle.putString("com.draratro.tvsideview.functions.watchnow.ui.TopPicksFragment.KEY_SCROLL_INITIALLY_TO_CATEGORY", "most.popular");
        }

        openTopPicks(activity, bundle, ExecuteType.notification);
    }


    /**
     * Requires a Japan dedicated device. Without one, it launches the stored function only if the
     * activity shows no fragment yet, so a screen already on display is kept, and then shows the
     * no-device toast.
     */
    public static void openRecContentList(LauncherActivity activity, Intent intent) {
        if (!DeviceRecordFilters.hasJapanDedicatedDevice(activity.getApplicationContext())) {
            if (activity.getCurrentFragment() == null) {
                launchStoredFunction(activity, intent);
            }
            ToastUtil.showToast(activity.getApplicationContext(), R.string.intent_no_device, Toast.LENGTH_SHORT);
            return;
        }
        activity.launchFunction("service:sony.com:tvsideview:reclist", new Bundle(), ExecuteType.otherapp);
    }

    /**
     * Decides whether an intent goes through dispatchIntent. Any data URI or a true mode extra
     * counts regardless of action; otherwise the action must be one of those listed. A true result
     * does not mean dispatchIntent launches something: outside Japan, a data URI with a host other
     * than the mode host gets no handler there, and neither does VIEW_LOCAL_VIDEOS without
     * EXTRA_STORED_FUNCTION.
     */
    public static boolean isHandledIntent(Intent intent) {
        if (intent.getData() != null) {
            return true;
        }

        if (intent.getBooleanExtra(IntentRouter.HYBRIDCAST_MODE_EXTRA, false)) {
            return true;
        }

        String action = intent.getAction();
        if (action == null) {
            return false;
        } else if (Intent.ACTION_SEARCH.equals(action) || Intent.ACTION_SEND.equals(action) || "com.draratro.tvsideview.action.SEARCH".equals(action)) {
            return true;
        } else if ("com.draratro.tvsideview.action.VIEW_REC_CONTENT".equals(action)) {
            return true;
        } else if ("com.draratro.tvsideview.action.VIEW_TRANSFER_CONTENT".equals(action)) {
            return true;
        } else if ("com.draratro.tvsideview.action.VIEW_REC_CONTENT_INFO".equals(action)) {
            return true;
        } else if ("com.draratro.tvsideview.action.VIEW_WIRELESS_TRANSFER_PROGRESS_ON_REC_CONTENT".equals(action)) {
            return true;
        } else if ("com.draratro.tvsideview.action.VIEW_EPG".equals(action)) {
            return true;
        } else if ("com.draratro.tvsideview.action.VIEW_LOCAL_VIDEOS".equals(action)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The uuid decides the path. A non-null uuid different from the zero UUID literal is treated
     * as a recording on a registered remote client and leads to the recording detail. A null or
     * zero uuid leads to the transfer detail, looked up under the zero UUID. A missing info id
     * extra reads as 0.
     */
    public static void openRecContentInfo(LauncherActivity activity, Intent intent) {
        resetDownloadedNotificationIfNeeded(activity, intent);
        int recContentInfoId = intent.getIntExtra("com.draratro.tvsideview.action.EXTRA_REC_CONTENT_INFO_ID", 0);
        String uuid = intent.getStringExtra("com.draratro.tvsideview.action.EXTRA_REC_CONTENT_INFO_UUID");
        RecContentInfo content;
        if (uuid != null && !"00000000-0000-0000-0000-000000000000".equals(uuid)) {
            // Fails when there is no Japan dedicated device or the uuid is not registered with the
            // remote client manager. The fallback keeps any fragment already shown and shows the
            // no-device toast.
            if (!DeviceRecordFilters.hasJapanDedicatedDevice(activity.getApplicationContext()) || !((TvSideView) activity.getApplication()).getRemoteClientManager().isRegistered(uuid)) {
                if (activity.getCurrentFragment() == null) {
                    launchStoredFunction(activity, intent);
                }
                ToastUtil.showToast(activity.getApplicationContext(), R.string.intent_no_device, Toast.LENGTH_SHORT);
                return;
            }
            content = ((TvSideView) activity.getApplication()).getFeatureManager().findContentInfo(uuid, recContentInfoId);
        } else {
            RecordingFacade recordingFacade = ((TvSideViewApplication) activity.getApplicationContext()).getFeatureManager();
            // The transfer path needs either a TelvaLin target or existing recordings; with
            // neither, it shows the failed toast instead.
            if (!DeviceRecordFilters.hasTelvaLinTarget(activity.getApplicationContext()) && !recordingFacade.hasRecordings()) {
                if (activity.getCurrentFragment() == null) {
                    launchStoredFunction(activity, intent);
                }
                ToastUtil.showToast(activity.getApplicationContext(), R.string.intent_failed, Toast.LENGTH_SHORT);
                return;
            }
            content = ((TvSideView) activity.getApplication()).getFeatureManager().findContentInfo("00000000-0000-0000-0000-000000000000", recContentInfoId);
        }

        // If the lookup finds nothing, the list matching the path is opened instead of a detail,
        // together with the not-supported toast.
        if (content == null) {
            Bundle bundle = new Bundle();
            if (uuid != null && !"00000000-0000-0000-0000-000000000000".equals(uuid)) {
                activity.launchFunction("service:sony.com:tvsideview:reclist", bundle, ExecuteType.otherapp);
            } else {
                activity.launchFunction("service:sony.com:tvsideview:wirelesstransferlist", bundle, ExecuteType.otherapp);
            }
            ToastUtil.showToast(activity.getApplicationContext(), R.string.intent_not_supported, Toast.LENGTH_SHORT);
            return;
        }
        if (uuid != null && !"00000000-0000-0000-0000-000000000000".equals(uuid)) {
            // The detail opens with the stored content's own number as the info id, not the id
            // from the intent, and with the title taken from that content.
            openRecContentDetail(activity, content.getContentNumber(), uuid, content.getTitle(), ExecuteType.otherapp);
        } else {
            openTransferDetail(activity, content.getContentNumber(), "00000000-0000-0000-0000-000000000000", content.getTitle(), ExecuteType.otherapp);
        }
    }

    /**
     * Opens the wireless transfer list when there is a TelvaLin target or any recording. Otherwise
     * it falls back as openRecContentList does, but with the failed toast. Any
     * downloaded-notification reset the intent asks for happens first, before the checks.
     */
    public static void openTransferContent(LauncherActivity activity, Intent intent) {
        Bundle bundle;
        resetDownloadedNotificationIfNeeded(activity, intent);

        RecordingFacade recordingFacade = ((TvSideViewApplication) activity.getApplicationContext()).getFeatureManager();
        boolean hasEnoughCondition = DeviceRecordFilters.hasTelvaLinTarget(activity.getApplicationContext()) || recordingFacade.hasRecordings();
        if (!hasEnoughCondition) {
            if (activity.getCurrentFragment() == null) {
                launchStoredFunction(activity, intent);
            }
            ToastUtil.showToast(activity.getApplicationContext(), R.string.intent_failed, Toast.LENGTH_SHORT);
            return;
        }

        bundle = new Bundle();
        activity.launchFunction("service:sony.com:tvsideview:wirelesstransferlist", bundle, ExecuteType.otherapp);
    }

    /**
     * After the notification reset, requires a Japan dedicated device and launches the recording
     * list. It then starts DownloadProgressManageActivity over the list after the runDelayed
     * delay, without an isFunctionEnabled check.
     */
    public static void openTelvaLinProgress(LauncherActivity activity, Intent intent) {
        Bundle bundle;
        final Intent progressIntent;
        resetDownloadedNotificationIfNeeded(activity, intent);

        if (!DeviceRecordFilters.hasJapanDedicatedDevice(activity.getApplicationContext())) {
            if (activity.getCurrentFragment() == null) {
                launchStoredFunction(activity, intent);
            }
            ToastUtil.showToast(activity.getApplicationContext(), R.string.intent_no_device, Toast.LENGTH_SHORT);
            return;
        }

        bundle = new Bundle();
        activity.launchFunction("service:sony.com:tvsideview:reclist", bundle, ExecuteType.otherapp);
        progressIntent = new Intent(activity, DownloadProgressManageActivity.class);

        runDelayed(activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(progressIntent);
            }
        });

    }

    /**
     * Uses the same guard-and-fallback pattern as openRecContentList, keyed on EPG being enabled
     * and using the no-EPG toast.
     */
    public static void openImprovedEpg(LauncherActivity activity, Intent intent) {
        if (!EpgHelper.isEpgEnabled(activity.getApplicationContext())) {
            if (activity.getCurrentFragment() == null) {
                launchStoredFunction(activity, intent);
            }
            ToastUtil.showToast(activity.getApplicationContext(), R.string.intent_no_epg, Toast.LENGTH_SHORT);
            return;
        }
        activity.launchFunction("service:sony.com:tvsideview:improvedepg", new Bundle(), ExecuteType.otherapp);
    }

    /**
     * Nothing is launched here; the activity is only told to force top picks.
     */
    public static void openLocalVideos(LauncherActivity activity, Intent intent) {
        activity.setForceTopPicks();
    }

    /**
     * Takes the keyword from the first non-null of share_tvs_search_key, EXTRA_TEXT and query, in
     * that order, and trims it before use.
     */
    public static void openSearch(LauncherActivity activity, Intent intent) {

        String keyword = null;

        if (intent.getStringExtra("share_tvs_search_key") != null) {
            keyword = intent.getStringExtra("share_tvs_search_key");
        } else if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            keyword = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if (intent.getStringExtra("query") != null) {
            keyword = intent.getStringExtra("query");
        }

        Bundle bundle = new Bundle();
        // A null, empty or whitespace-only keyword opens the activity's first function instead, if
        // there is one, and no search is done.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {

            FunctionItem defaultFuction = activity.findFirstFunction();
            if(defaultFuction != null) {
                // No keyword: open the default function
                activity.launchFunction(defaultFuction.getItemId(), bundle, ExecuteType.otherapp);
            }
            return;
        }
        keyword = keyword.trim();
        bundle.putString("key keyword", keyword);

        // Outside Japan every keyword goes to the css function; in Japan only keywords that
        // contain none of the three host strings do. Example: in Japan, shared text holding a link
        // on PRIMARY_HOST skips css and launches the stored function. If isFunctionEnabled, it
        // then searches and shows the program for the whole trimmed text.
        if (!CountryChecks.isJapan() || (!keyword.contains(PRIMARY_HOST) && !keyword.contains(SONY_HOST) && !keyword.contains(META_HOST))) {
            activity.launchFunction("service:sony.com:tvsideview:css", bundle, ExecuteType.otherapp);
            return;
        }

        launchStoredFunction(activity, intent);
        if (isFunctionEnabled(activity)) {
            ProgramDisplayUtils.searchAndShowProgram(
                    activity,
                    keyword,
                    true,
                    ActionLogUtil.Placement.OTHER_APPLICATION
            );
        }
    }

    /**
     * Always launches the stored function first, then turns the data URI into a search string. The
     * tvsideview scheme yields the portal url from getUrlFromUri, http and https yield the whole
     * data string, and any other scheme yields null.
     */
    public static void openExternalUri(LauncherActivity activity, Intent intent) {

        final String FUNC_SEARCH = "tvsideview";

        // Open stored function
        launchStoredFunction(activity, intent);

        String content = null;
        Uri data = intent.getData();
        if (data != null) {
            String func = data.getScheme();
            if (func != null) {
                if (func.equals(FUNC_SEARCH)) {
                    content = getUrlFromUri(data);
                } else if (func.equals("http") || func.equals("https")) {
                    content = intent.getDataString();
                }

                // Clear intent data
                intent.setData(null);

                DetailConfig.Service section = DetailConfig.Service.EPG;
                // Nothing is logged or searched without a usable string, for example a tvsideview
                // URI whose url parameter points to a host not in the list.
                if (content == null) {
                    return;
                }

                // Logging happens before the isFunctionEnabled check, so the detail and
                // portal-launch events are reported even when the search is then skipped.
                DetailActionLogger.logDetail(
                        activity,
                        null,
                        section,
                        null,
                        ExecuteType.otherapp
                );
                ActionLogManager.getInstance().reportLaunchFromPortalUrl();
                if (isFunctionEnabled(activity)) {
                    ProgramDisplayUtils.searchAndShowProgram(
                            activity,
                            content,
                            true,
                            ActionLogUtil.Placement.OTHER_APPLICATION
                    );
                }
            }
        }
    }

    /**
     * Returns the url query parameter only when it parses as a java.net.URL whose host equals one
     * of the last three host constants; PRIMARY_HOST is not among them. Only whole-host equality
     * counts, so a subdomain of a listed host returns null.
     */
    public static String getUrlFromUri(Uri data) {
        final String PORTAL_URL_PARAM = "url";

        String result = null;

        String url = null;
        // getQueryParameter throws UnsupportedOperationException on an opaque URI; that case is
        // swallowed and leaves url null, so the method returns null.
        try {
            url = data.getQueryParameter(PORTAL_URL_PARAM);
        } catch (UnsupportedOperationException e) {

        }

        if (url == null) {
            return null;
        }

        try {
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            if (host == null) {
                return null;
            }

            if (host.equals(SONY_HOST) || host.equals(META_HOST) || host.equals(VISIONARTS_HOST)) {
                result = url;
            }
        } catch (MalformedURLException e) {
            // discard intent that has invalid portal url.
            return null;
        }

        return result;
    }

    /**
     * Asks the activity which function to start for this intent and launches it with a null bundle
     * and ExecuteType.unknown; a null answer launches nothing.
     */
    public static void launchStoredFunction(LauncherActivity activity, Intent intent) {

        String function = activity.resolveStartFunction(intent);

        if (function != null) {
            activity.launchFunction(function, null, ExecuteType.unknown);
        }
    }

    /**
     * A null context is ignored. Otherwise the click is reported through the application's
     * activity log, which requires the application context to be a TvSideViewApplication.
     */
    public static void reportNotificationClick(Context context, NotificationAction.NotificationType type) {
        if (context == null) {
            return;
        }
        ((TvSideViewApplication) context
                .getApplicationContext()).getActivityLog().reportNotifyEvent(
                type,
                NotificationAction.ActionType.click
        );
    }

    /**
     * HYBRIDCAST_MODE_HOST and HYBRIDCAST_MODE_EXTRA hold the same string but are used
     * differently: one is compared with the data URI host, the other is the key of a boolean
     * extra.
     */
    public static final String HYBRIDCAST_MODE_HOST = "hybridcast_mode";
    public static final String HYBRIDCAST_MODE_EXTRA = "hybridcast_mode";
    /**
     * openSearch matches PRIMARY_HOST and the next two constants as substrings of a search
     * keyword, while getUrlFromUri compares the last three with a URL host exactly.
     */
    public static final String PRIMARY_HOST = "primary-portal.example";
    public static final String SONY_HOST = "main-portal.example";
    public static final String META_HOST = "staging-portal.example";
    public static final String VISIONARTS_HOST = "partner-portal.example";
}
