/*
 * Shows, updates and removes a notification about the most viewed program on the preferred
 * channel, in response to start, update and cancel intents that the IntentService handles one at a
 * time on its worker thread. Shared state is kept in ProgramCache: the cached program, the
 * notification state and the last time the user cancelled. Each handler reads the state before
 * acting, and createNotification or cancelNotification writes the next state. A start request
 * fetches a program, builds the notification, schedules an alarm that sends the cancel intent at
 * the program's trigger time, and starts PollingService when a program is visible. An update
 * request rebuilds the notification for the display power flag, and a cancel request removes the
 * notification and its alarm.
 */
package com.draratro.tvsideview.functions.nearby;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draratro.csx.meta.entity.LimitType;
import com.draratro.epg.model.Program;
import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.ConnectionServiceKiller;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.phone.R;
import com.draratro.txp.data.channel.EpgChannel;

import app.shared.core.common.log.AppLogger;
import app.tv.core.common.csx.dradatec.program.request.GridOnAirRequest;
import app.tv.core.common.channel.TvChannelUtil;
import app.shared.core.feature.nearby.DeviceRecordUtil;
import app.tv.core.features.nearby.MostViewedProgram;
import app.tv.core.features.nearby.ProgramCache;
import app.shared.core.ui.notification.NotificationBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * Nearby Service
 */
public class NearbyMostViewedService extends IntentService {

    public static final String TAG = NearbyMostViewedService.class.getSimpleName();

    public static final String ACTION_START = "START_NOTIFICATION";

    public static final String ACTION_UPDATE = "UPDATE_NOTIFICATION";

    public static final String ACTION_CANCEL = "CANCEL_NOTIFICATION";

    public static final String EXTRA_TV_CHANNEL_SIGNAL = "EXTRA_TV_CHANNEL_SIGNAL";

    public static final String EXTRA_TV_CHANNEL_NUM = "EXTRA_TV_CHANNEL_NUM";

    public static final String EXTRA_TV_CHANNEL_ID = "EXTRA_TV_CHANNEL_ID";

    public static final String EXTRA_CANCELED_BY_USER = "EXTRA_CANCELED_BY_USER";

    public static final String EXTRA_IS_POWER_ON = "EXTRA_IS_POWER_ON";

    /**
     * Pause in milliseconds between accepting a start request and fetching the program.
     */
    public static final long DELAY_MS = 1000;

    /**
     * Six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms. onHandleIntent uses it as the minimum gap
     * between a user cancel and the next accepted start.
     */
    public static final long CACHE_VALIDITY_MS = 21600000;

    /**
     * Declaration order matters: isDisplayedNotification treats every constant declared before
     * GONE as a shown notification, so a new constant placed before GONE would also count as
     * displayed.
     */
    public enum NotificationState {
        CREATING,
        PROGRAM_VISIBLE_AND_DISPLAY_ON,
        PROGRAM_VISIBLE_AND_DISPLAY_OFF,
        BRAVIA_FOUND,
        GONE,
        UNKNOWN;

        /**
         * Turns a stored name back into a constant; Enum.valueOf throws for a null or unknown
         * name, and that exception is logged and mapped to UNKNOWN.
         */
        public static NotificationState getState(String in) {
            try {
                return NotificationState.valueOf(in);
            } catch (Exception e) {
                AppLogger.printStackTrace(e);
                return UNKNOWN;
            }
        }

        public static boolean isDisplayedNotification(NotificationState state) {
            // True for CREATING, both program-visible states and the device-found state; false for
            // GONE, UNKNOWN and null.
            return state != null && state.ordinal() < GONE.ordinal();
        }

        public static boolean needUpdate(NotificationState state) {
            // A start request starts polling only after it reaches one of these two
            // program-visible states.
            return state == PROGRAM_VISIBLE_AND_DISPLAY_ON || state == PROGRAM_VISIBLE_AND_DISPLAY_OFF;
        }
    }

    /**
     * Builds the tap action that opens MainActivity with the next-function extras and, when a
     * channel is given, that channel's signal, number and id. Returns null when the context is
     * null.
     */
    public static PendingIntent createLaunchEpgAction(Context aActivity, EpgChannel aChannel) {
        AppLogger.debug(TAG, "in createLaunchEpgAction");
        Intent intent = (aActivity != null) ? new Intent(aActivity, MainActivity.class) : null;
        if (intent == null) return null;

        // A random request code makes each PendingIntent distinct in most cases, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
        int requestCode = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);

        intent.putExtra("EXTRA_NEXT_FUNCTION", "service:sony.com:tvsideview:improvedepg");
        intent.putExtra("EXTRA_NEXT_EXECUTE_TYPE", ExecuteType.notification.ordinal());
        if (aChannel != null) {
            intent.putExtra(NearbyMostViewedService.EXTRA_TV_CHANNEL_SIGNAL, aChannel.getSignal());
            intent.putExtra(NearbyMostViewedService.EXTRA_TV_CHANNEL_NUM, aChannel.getChannelNum());
            intent.putExtra(NearbyMostViewedService.EXTRA_TV_CHANNEL_ID, aChannel.getChannelId());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_FROM_BACKGROUND);

        return PendingIntent.getActivity(aActivity, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns the cached program while it is valid; otherwise fetches the top ranked programs
     * of the preferred channel, picks one of the equally ranked ones at random and caches it.
     */
    public static MostViewedProgram fetchMostViewedProgram(Context aContext) {
        AppLogger.debug(TAG, "in fetchMostViewedProgram");
        MostViewedProgram mostViewedProgram = ProgramCache.getCachedProgram(aContext);
        if (mostViewedProgram != null && mostViewedProgram.isValid(aContext)) {
            AppLogger.debug(TAG, "use program cache");
            return mostViewedProgram;
        }

        String prefChId = TvChannelUtil.getPreferredChannelId(aContext);
        if (TextUtils.isEmpty(prefChId)) return null;
        List<String> chIdList = new ArrayList<String>();
        chIdList.add(prefChId);

        List<Program> programs = new ArrayList<Program>();
        try {
            GridOnAirRequest request = new GridOnAirRequest();
            // Collects the leading run of programs whose score equals the first program's score
            // and stops at the first different score. For example, scores 80, 80, 75 give two
            // candidates, and one of them is picked at random below.
            for (Program item : request.getGridOnAirByChList(chIdList, LimitType.FIFTY).programs()) {
                if (programs.isEmpty()) {
                    programs.add(item);
                } else {
                    if (programs.get(0).ranking().score() == item.ranking().score()) {
                        programs.add(item);
                    } else {
                        break;
                    }
                }
            }
        } catch (DradaTecException e) {
            // A failed request is logged, and the list keeps what was gathered so far, which may
            // be nothing.
            AppLogger.debug(TAG, "failed _getGridOnAirByChList" + e.getMessage());
        }

        Program program = null;
        if (!programs.isEmpty()) {
            if (programs.size() == 1) {
                program = programs.get(0);
            } else {
                Random rand = new Random();
                program = programs.get(rand.nextInt(programs.size()));
            }
        }
        // When nothing was found, program is still null here, and whatever fromProgram returns for
        // null is cached and returned.
        mostViewedProgram = MostViewedProgram.fromProgram(program);
        ProgramCache.saveProgram(aContext, mostViewedProgram);
        return mostViewedProgram;
    }

    /**
     * Looks up the alarm's PendingIntent with FLAG_NO_CREATE, using the same request code,
     * component and action as addCancelAlarm. A null result means no matching intent exists, so
     * there is nothing to cancel.
     */
    public static void removeCancelAlarm(Context aContext) {
        AppLogger.debug(TAG, "in removeCancelAlarm");
        if (aContext == null) return;

        AlarmManager am = (AlarmManager) aContext.getSystemService(ALARM_SERVICE);
        if (am == null) return;

        Intent cancelIntent = new Intent(aContext, NearbyMostViewedService.class);
        cancelIntent.setAction(NearbyMostViewedService.ACTION_CANCEL);
        PendingIntent cancelPendingIntent = PendingIntent.getService(aContext,
                R.id.nearby_mostview_notification_id,
                cancelIntent, PendingIntent.FLAG_NO_CREATE);
        if (cancelPendingIntent == null) return;
        am.cancel(cancelPendingIntent);
    }

    public NearbyMostViewedService() {
        super(TAG);
    }

    public NearbyMostViewedService(String name) {
        super(name);
    }

    /**
     * The service enters the foreground when it is created, before any intent is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.debug(TAG, "onStart: before");
        Notification notification = NotificationBuilder.buildForegroundNotification(this,
                R.id.nearby_most_viewed_background_service_notification_id,
                getString(R.string.IDMR_TEXT_NEARBY_NOTIFICATION),
                getString(R.string.IDMR_TEXT_NEARBY_NOTIFICATION));
        startForeground(R.id.nearby_most_viewed_background_service_notification_id, notification);
        AppLogger.debug(TAG, "onStart: after");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        AppLogger.debug(TAG, "in onHandleIntent: " + (intent != null ? intent.getAction() : ", intent is null! "));

        Context context = getApplicationContext();
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction()))
            return;
        String action = intent.getAction();
        // Without a device every request but a cancel just removes the notification
        Object device = action.equals(ACTION_CANCEL) ? null : DeviceRecordUtil.getDevice(context);
        if (device == null && !action.equals(ACTION_CANCEL)) {
            cancelNotification(context);
            return;
        }

        // This is the state before the request. The start branch reads the state again after
        // createNotification has written the new one.
        NotificationState state = ProgramCache.getState(context);

        AppLogger.debug(TAG, "action:" + action + ", previousState: " + state);
        long now = System.currentTimeMillis();
        switch (action) {
            case ACTION_START:
                if (NotificationState.isDisplayedNotification(state)) {
                    AppLogger.debug(TAG, "ignore request. previous state: " + state);
                    return;
                }
                // Not shown again too soon after the last cancel by the user
                if (now - ProgramCache.getCancelTime(context) < CACHE_VALIDITY_MS) {
                    AppLogger.debug(TAG, "ignore request");
                    return;
                }
                // Marking CREATING first means a second start request arriving during the delay
                // sees a displayed state and is ignored.
                ProgramCache.setState(context, NotificationState.CREATING);
                try {
                    Thread.sleep(DELAY_MS);
                } catch(InterruptedException e) {
                    AppLogger.debugException(TAG, e);
                    // An interrupted sleep resets the state to GONE so that the CREATING mark does
                    // not block later starts.
                    ProgramCache.setState(context, NotificationState.GONE);
                    return;
                }

                MostViewedProgram mostViewedProgram = fetchMostViewedProgram(context);
                // Passing CREATING as the current state means the next state computed in
                // createNotification always differs from it, so a build is always attempted.
                createNotification(context, mostViewedProgram, false, NotificationState.CREATING);
                state = ProgramCache.getState(context);
                if (NotificationState.isDisplayedNotification(state)) {
                    // The alarm is set whenever a notification state is recorded, with or without
                    // a valid program; addCancelAlarm returns early for a null program.
                    addCancelAlarm(context, mostViewedProgram);
                }
                if (NotificationState.needUpdate(state)) {
                    PollingService.startPollingService(context);
                }
                break;
            case ACTION_UPDATE:
                if (!NotificationState.isDisplayedNotification(state)) {
                    AppLogger.debug(TAG, "ignore request. previous state: " + state);
                    return;
                }
                // An update uses the cached program without fetching, and createNotification skips
                // the rebuild when the next state equals the current one.
                mostViewedProgram = ProgramCache.getCachedProgram(context);
                boolean isPowerOn = intent.getBooleanExtra(NearbyMostViewedService.EXTRA_IS_POWER_ON, false);
                createNotification(context, mostViewedProgram, isPowerOn, state);
                break;
            case ACTION_CANCEL:
                // Only cancels flagged as made by the user record the time that blocks start
                // requests for CACHE_VALIDITY_MS.
                if (intent.getBooleanExtra(EXTRA_CANCELED_BY_USER, false)) {
                    AppLogger.debug(TAG, "canceled by user");
                    ProgramCache.saveCancelTime(context, now);
                }

                cancelNotification(context);
                TvSideView tvSideView = (TvSideView) getApplication();
                if (!tvSideView.hasActiveWork()) {
                	ConnectionServiceKiller.getInstance().kill();
                }
                break;
        }
    }

    /**
     * Uses a random request code, as createLaunchEpgAction does, so each cancel action keeps its
     * own user flag.
     */
    public static PendingIntent createCancelNotificationAction(Context aActivity, boolean canceledByUser) {
        AppLogger.debug(TAG, "in createCancelNotificationAction");
        return PendingIntent.getService(aActivity,
                new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE),
                new Intent(aActivity, NearbyMostViewedService.class)
                        .setAction(NearbyMostViewedService.ACTION_CANCEL)
                        .putExtra(NearbyMostViewedService.EXTRA_CANCELED_BY_USER, canceledByUser),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Schedules the removal of the notification at the program's trigger time.
     */
    public static void addCancelAlarm(Context aActivity, MostViewedProgram aMvProgram) {
        AppLogger.debug(TAG, "in addCancelAlarm");
        if (aActivity == null || aMvProgram == null) return;

        AlarmManager am = (AlarmManager) aActivity.getSystemService(ALARM_SERVICE);
        if (am == null) return;

        Intent cancelIntent = new Intent(aActivity, NearbyMostViewedService.class);
        cancelIntent.setAction(NearbyMostViewedService.ACTION_CANCEL);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and intent,
        // so an alarm set with the earlier one no longer delivers it. removeCancelAlarm relies on
        // this same code and intent for its lookup.
        PendingIntent cancelPendingIntent = PendingIntent.getService(aActivity,
                R.id.nearby_mostview_notification_id,
                cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP reads triggerTime as wall-clock milliseconds and wakes the device when that
        // time arrives.
        am.set(AlarmManager.RTC_WAKEUP,
                aMvProgram.triggerTime,
                cancelPendingIntent);
    }

    /**
     * Removes the notification and its pending cancel alarm and records GONE. onHandleIntent calls
     * it for cancel requests and when no device is found.
     */
    public static void cancelNotification(Context aActivity) {
        AppLogger.debug(TAG, "in cancelNotification");
        NotificationBuilder.cancel(aActivity, R.id.nearby_mostview_notification_id);
        removeCancelAlarm(aActivity);
        ProgramCache.setState(aActivity, NotificationState.GONE);
    }

    /**
     * Chooses the next state: the device-found state when there is no valid program, otherwise one
     * of the two program-visible states depending on isPowerOn. For example, a valid program with
     * isPowerOn false and current state CREATING gives PROGRAM_VISIBLE_AND_DISPLAY_OFF, which
     * differs from CREATING, so the notification is built.
     */
    public static void createNotification(Context aContext, MostViewedProgram aProgram, boolean isPowerOn, NotificationState state) {
        AppLogger.debug(TAG, "in createNotification");

        boolean isProgramValid = (aProgram != null && aProgram.isValid(aContext));
        NotificationState nextState = (!isProgramValid) ? NotificationState.BRAVIA_FOUND
                : ((isPowerOn) ? NotificationState.PROGRAM_VISIBLE_AND_DISPLAY_ON
                : NotificationState.PROGRAM_VISIBLE_AND_DISPLAY_OFF);

        if (nextState == state) {
            AppLogger.debug(TAG, "unnecessary update notification");
            return;
        }

        // The program is shown in the notification only when it is valid and the display is on.
        boolean isDisplayedProgram = (!isProgramValid) ? false
                : ((isPowerOn) ? true : false);

        // The builder receives the previous state, not nextState. When the build fails, only a
        // CREATING state is reset to GONE, and any other recorded state is left unchanged.
        if (!NotificationBuilder.create(aContext, aProgram, isDisplayedProgram, state)) {
            AppLogger.error(TAG, "failed create notification");
            if (state == NotificationState.CREATING) {
                ProgramCache.setState(aContext, NotificationState.GONE);
            }
            return;
        }
        // The new state is recorded only after the builder reports success.
        ProgramCache.setState(aContext, nextState);
    }

}
