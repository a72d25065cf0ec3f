/*
 * Runs a notification-based remote control for the last used device. Static helpers build the
 * PendingIntents behind the notification buttons, the auto-cancel alarm and the full-remote
 * launch, and onHandleIntent handles the resulting actions one at a time on the IntentService
 * worker thread. The notification's lifecycle is a NotificationState persisted through
 * NotificationStateStore: every handler reads it first, and createNotification and
 * clearNotification write it. A start request shows the powered-off layout, starts PollingService
 * and arms a 30-minute auto-cancel alarm. PollingService can send update requests carrying the
 * power state, and each button press sends a key or power request and re-arms the alarm for two
 * hours.
 */
package com.draratro.tvsideview.functions.nearby;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.ConnectionServiceKiller;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.wearcommon.Control;
import com.draratro.tvsideview.widget.remote.Command;

import app.shared.core.common.log.AppLogger;
import app.shared.core.feature.nearby.CommandResultListener;
import app.shared.core.feature.nearby.DeviceRecordUtil;
import app.shared.core.feature.nearby.NotificationStateStore;
import app.shared.core.feature.nearby.PowerButtonListener;
import app.shared.core.device.connect.DeviceCommandSender;
import app.shared.core.ui.notification.NotificationBuilder;

import java.util.Random;

public class NearbyRemoteService extends IntentService {

    public static final String TAG = NearbyRemoteService.class.getSimpleName();

    public static final String ACTION_START_NOTIFICATION = "START_NOTIFICATION";
    public static final String ACTION_UPDATE_NOTIFICATION = "UPDATE_NOTIFICATION";
    public static final String ACTION_CANCEL_NOTIFICATION = "CANCEL_NOTIFICATION";
    public static final String ACTION_POWER = "ACTION_POWER";
    public static final String ACTION_VOL_UP = "ACTION_VOL_UP";
    public static final String ACTION_VOL_DOWN = "ACTION_VOL_DOWN";
    public static final String ACTION_CH_UP = "ACTION_CH_UP";
    public static final String ACTION_CH_DOWN = "ACTION_CH_DOWN";

    public static final String EXTRA_CANCELED_BY_USER = "EXTRA_CANCELED_BY_USER";
    public static final String EXTRA_IS_POWER_ON = "EXTRA_IS_POWER_ON";

    /**
     * Millisecond intervals: 1000*60*30 = 1,800,000, two hours 7,200,000 and six hours 21,600,000;
     * each product fits in int before widening to long.
     */
    public static final long ALARM_INTERVAL_30_MIN = 1000 * 60 * 30;
    public static final long ALARM_INTERVAL_2_HOURS = 1000 * 60 * 60 * 2;
    public static final long ALARM_INTERVAL_6_HOURS = 1000 * 60 * 60 * 6;

    public final Handler handler = new Handler();

    public NearbyRemoteService() {
        super(TAG);
    }

    public NearbyRemoteService(String name) {
        super(name);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Schedules ACTION_CANCEL_NOTIFICATION back to this service at the current wall-clock time
     * plus interval. Calling it again replaces the pending deadline instead of adding a second
     * alarm, so each button press pushes the auto-cancel out again.
     */
    public static void addCancelAlarm(Context context, final long interval) {
        AppLogger.logDebug(TAG, "in addCancelAlarm");

        if (context == null) {
            return;
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr == null) {
            return;
        }

        Intent intent = new Intent(context, NearbyRemoteService.class);
        intent.setAction(ACTION_CANCEL_NOTIFICATION);

        // The request code, component and action are fixed, so every call targets the same
        // PendingIntent. FLAG_CANCEL_CURRENT drops any earlier one, which also invalidates the
        // alarm that held it. removeCancelAlarm must build exactly this intent and code to find
        // it.
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                R.id.nearby_remote_notification_id,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP counts against System.currentTimeMillis and wakes the device, so an interval
        // of 1,800,000 fires about 30 minutes from now even if the device is asleep.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
    }

    public static PendingIntent createLaunchFullRemoteAction(Context context) {
        AppLogger.logDebug(TAG, "in createLaunchFullRemoteAction");

        if (context == null) {
            return null;
        }

        // A request code drawn from 0 to Integer.MAX_VALUE - 1 keeps each PendingIntent separate.
        // Two calls in the same millisecond share the seed and therefore the code, and then share
        // one PendingIntent whose extras FLAG_UPDATE_CURRENT overwrites.
        Random rand = new Random(System.currentTimeMillis());
        int requestCode = rand.nextInt(Integer.MAX_VALUE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EXTRA_NEXT_FUNCTION", "service:sony.com:tvsideview:remote");
        // The execute type travels as its ordinal, so the receiver must map it back through
        // ExecuteType's declaration order.
        intent.putExtra("EXTRA_NEXT_EXECUTE_TYPE", ExecuteType.notification.ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both addFlags calls OR into the same flag set, giving NEW_TASK, CLEAR_TOP,
        // RESET_TASK_IF_NEEDED, CLEAR_TASK and FROM_BACKGROUND together. CLEAR_TASK with NEW_TASK
        // starts MainActivity in a freshly cleared task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_FROM_BACKGROUND);

        PendingIntent pending = PendingIntent.getActivity(context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return pending;
    }

    public static void runPowerButtonAction(Context context, DeviceRecord device, NotificationState prevState) {
        AppLogger.logDebug(TAG, "in runPowerButtonAction");
        // The power status is requested first. prevState goes to PowerButtonListener, so what
        // happens next depends on that listener and on the state stored when the power button was
        // pressed.
        DeviceRecordUtil.requestPowerStatus(context, device, new PowerButtonListener(context, prevState, device));
    }

    public interface RemoteCallback {
        void onSuccess();
        void onFailure();
    }

    public static void createNotification(Context context, NotificationState nextState, NotificationState prevState) {
        AppLogger.logDebug(TAG, "in createNotification");

        // Only a change into one of the three display states is shown. For example, (DISPLAY_ON,
        // DISPLAY_OFF) proceeds, while (DISPLAY_ON, DISPLAY_ON) and (GONE, DISPLAY_ON) return
        // without touching the stored state.
        if (nextState == prevState ||
                (nextState != NotificationState.DISPLAY_OFF && nextState != NotificationState.DISPLAY_CONNECTING && nextState != NotificationState.DISPLAY_ON)) {

            AppLogger.logDebug(TAG, "There is no need to create Notification");
            return;
        }

        if (!NotificationBuilder.showNotification(context, nextState, prevState)) {
            AppLogger.logError(TAG, "failed create notification");

            // On a failed show, the stored state is reset only when the caller had passed
            // CREATING. Otherwise it keeps its previous value, so a failed switch from DISPLAY_OFF
            // to DISPLAY_ON leaves DISPLAY_OFF stored.
            if (prevState == NotificationState.CREATING) {
                NotificationStateStore.setRemoteState(context, NotificationState.GONE);
            }

            return;
        }

        // The state is stored only after the notification is really shown, so the store never
        // claims a layout that failed to appear.
        NotificationStateStore.setRemoteState(context, nextState);
    }

    public static void updateNotificationState(Context context, NotificationState nextState, NotificationState prevState) {
        createNotification(context, nextState, prevState);
    }

    public static PendingIntent createAction(Context context, String action) {
        AppLogger.logDebug(TAG, "in createAction");

        // Returns null for a missing context or an empty action, so callers must handle a null
        // PendingIntent.
        if (context == null || TextUtils.isEmpty(action)) {
            return null;
        }

        Random rand = new Random(System.currentTimeMillis());
        int requestCode = rand.nextInt(Integer.MAX_VALUE);

        Intent intent = new Intent(context, NearbyRemoteService.class);
        intent.setAction(action);
        return PendingIntent.getService(context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createCancelNotificationAction(Context context, boolean isByUser) {
        AppLogger.logDebug(TAG, "in createCancelNotificationAction");

        Random rand = new Random(System.currentTimeMillis());
        int requestCode = rand.nextInt(Integer.MAX_VALUE);

        // Unlike the alarm intent, this one uses a random request code and carries
        // EXTRA_CANCELED_BY_USER. removeCancelAlarm therefore never matches it, and onHandleIntent
        // can tell a user dismissal from the timed cancel.
        Intent intent = new Intent(context, NearbyRemoteService.class)
                .setAction(ACTION_CANCEL_NOTIFICATION)
                .putExtra(EXTRA_CANCELED_BY_USER, isByUser);

        return PendingIntent.getService(context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void sendKey(Context context, final DeviceRecord dr, final Command command) {
        AppLogger.logDebug(TAG, "in sendKey");
        // A null callback means the caller is not told whether the key was delivered.
        sendKeyCode(context, dr, command.getIrccCommand(), command.getControl(), null);
    }

    public static void sendKeyWithCallbackForward(Context context, final DeviceRecord dr, final Command command, final RemoteCallback callback) {
        sendKeyWithCallback(context, dr, command, callback);
    }

    public static void sendKeyWithCallback(Context context, final DeviceRecord dr, final Command command, final RemoteCallback callback) {
        AppLogger.logDebug(TAG, "in sendKey");
        sendKeyCode(context, dr, command.getIrccCommand(), command.getControl(), callback);
    }

    public static void sendKeyCode(Context context, final DeviceRecord dr, final String cmdCode, final Control control, final RemoteCallback callback) {
        AppLogger.logDebug(TAG, "in sendKey command:" + cmdCode);

        // Invalid input fails synchronously: the callback's onFailure runs on the caller's thread
        // before this method returns, and nothing is sent.
        if (context == null || dr == null || TextUtils.isEmpty(cmdCode)) {
            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        // The send is tagged FUNCTION_NEARBY_BACKGROUND. The callback, key code and control are
        // handed to CommandResultListener, which receives the outcome.
        DeviceCommandSender.sendCommand(context, dr, ConnectUtil.FunctionType.FUNCTION_NEARBY_BACKGROUND, new CommandResultListener(callback, context, dr, cmdCode, control));
    }

    /**
     * The steps run in this order: remove the posted notification, drop the pending auto-cancel
     * alarm, then store GONE. GONE lets isDisplayedNotification report false, so a later start
     * request is not ignored.
     */
    public static void clearNotification(Context context) {
        NotificationBuilder.cancelNotification(context, R.id.nearby_remote_notification_id);

        removeCancelAlarm(context);

        NotificationStateStore.setRemoteState(context, NotificationState.GONE);
    }

    public static void removeCancelAlarm(Context context) {
        AppLogger.logDebug(TAG, "in removeCancelAlarm");

        if (context == null) {
            return;
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr == null) {
            return;
        }

        Intent intent = new Intent(context, NearbyRemoteService.class);
        intent.setAction(ACTION_CANCEL_NOTIFICATION);
        // FLAG_NO_CREATE only looks up the PendingIntent that addCancelAlarm registered and never
        // creates one. A null result means no auto-cancel alarm is pending.
        PendingIntent pendingIntent = PendingIntent.getService(context,
                R.id.nearby_remote_notification_id,
                intent,
                PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent == null) {
            return;
        }

        alarmMgr.cancel(pendingIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logDebug(TAG, "onCreate:");

        // The service runs in the foreground under its own notification id. That id is distinct
        // from the remote-control notification id, so the two notifications never replace each
        // other.
        startForeground(R.id.nearby_remote_background_service_notification_id, NotificationBuilder.buildNotification(
                this,
                R.id.nearby_remote_background_service_notification_id,
                getString(R.string.IDMR_TEXT_REMOTE_NOTIFICATION),
                getString(R.string.IDMR_TEXT_REMOTE_NOTIFICATION)));
    }

    @Override
    public void onHandleIntent(Intent intent) {
        AppLogger.logDebug(TAG, "in onStartCommand: " + (intent != null ? intent.getAction() : ", intent is null! "));

        Context context = getApplicationContext();

        if (context == null || intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        AppLogger.logDebug(TAG, "action:" + action);

        // Only cancel can run without a device. Every other action needs the last used device and
        // looks it up here.
        DeviceRecord device = action.equals(ACTION_CANCEL_NOTIFICATION) ? null : DeviceRecordUtil.getLastDevice(context);

        // A non-cancel action with no stored device cannot be served, so any notification still
        // shown is removed and its state reset to GONE.
        if (device == null && !action.equals(ACTION_CANCEL_NOTIFICATION)) {
            clearNotification(context);
            return;
        }

        NotificationState prevState = NotificationStateStore.getRemoteState(context);
        final long currentTimeMillis = System.currentTimeMillis();

        switch (action) {
            case ACTION_START_NOTIFICATION:
                // A start is ignored while any displayed state is stored, which includes CREATING
                // and DISPLAY_CONNECTING.
                if (NotificationState.isDisplayedNotification(prevState)) {
                    AppLogger.logDebug(TAG, "ignore request. previous state: " + prevState);
                    return;
                }

                // Starts are throttled against the stored last request time. A request 5 hours
                // after it (18,000,000 ms) is ignored; one 6 hours or more after it proceeds. This
                // method does not update that time.
                if (currentTimeMillis - NotificationStateStore.getLastRequestTime(context) < ALARM_INTERVAL_6_HOURS) {
                    AppLogger.logDebug(TAG, "ignore request");
                    return;
                }

                // CREATING counts as displayed while the show is attempted. createNotification
                // still receives the earlier prevState (GONE or UNKNOWN here), so its own CREATING
                // reset does not fire.
                NotificationStateStore.setRemoteState(context, NotificationState.CREATING);
                createNotification(context, NotificationState.DISPLAY_OFF, prevState);

                // A failed show leaves CREATING stored, so it is reset to let later start requests
                // through.
                if (NotificationStateStore.getRemoteState(context) == NotificationState.CREATING) {
                    NotificationStateStore.setRemoteState(context, NotificationState.GONE);
                }

                // Polling starts only if the show succeeded and DISPLAY_OFF is stored. After a
                // failure the state is GONE and PollingService is not started.
                if (NotificationState.needUpdate(NotificationStateStore.getRemoteState(context))) {
                    PollingService.startPollingService(context);
                }

                // The 30-minute auto-cancel is armed whether or not the show succeeded.
                addCancelAlarm(context, ALARM_INTERVAL_30_MIN);
                break;
            case ACTION_UPDATE_NOTIFICATION:
                if (!NotificationState.isDisplayedNotification(prevState)) {
                    AppLogger.logDebug(TAG, "ignore request. previous state: " + prevState);
                    return;
                }

                // A missing extra counts as power off. When the stored state is DISPLAY_OFF and
                // the extra is true, the notification moves to DISPLAY_ON. The same request
                // repeated later is a no-op inside createNotification. From DISPLAY_CONNECTING,
                // either value ends the connecting state.
                createNotification(context, intent.getBooleanExtra(EXTRA_IS_POWER_ON, false) ? NotificationState.DISPLAY_ON : NotificationState.DISPLAY_OFF, prevState);
                break;
            case ACTION_CANCEL_NOTIFICATION:
                // Only a user dismissal records the cancel time. The timed alarm cancel arrives
                // without the extra and leaves it unchanged.
                if (intent.getBooleanExtra(EXTRA_CANCELED_BY_USER, false)) {
                    AppLogger.logDebug(TAG, "canceled by user");
                    NotificationStateStore.setCanceledTime(context, currentTimeMillis);
                }

                clearNotification(context);

                // The connection service is stopped only when the application reports no other
                // active work, so other work keeps its connection.
                if (!((TvSideView) getApplication()).hasActiveWork()) {
                    ConnectionServiceKiller.getInstance().kill();
                }

                break;
            case ACTION_POWER:
                // a power request is already in progress
                if (prevState == NotificationState.DISPLAY_CONNECTING) {
                    break;
                }

                ((TvSideView) context.getApplicationContext()).getActionLogger().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_NEARBY_NOTIFICATION_REMOTE, ActionLogUtil.ButtonId.POWER);

                // From DISPLAY_OFF the notification switches to the connecting layout first. From
                // DISPLAY_ON it stays as it is while the power request runs.
                if (prevState == NotificationState.DISPLAY_OFF) {
                    createNotification(context, NotificationState.DISPLAY_CONNECTING, prevState);
                }

                // The state is read again rather than reusing prevState. The listener therefore
                // sees DISPLAY_CONNECTING if the switch above succeeded, or the unchanged state if
                // it failed.
                runPowerButtonAction(context, device, NotificationStateStore.getRemoteState(context));
                // Any button press replaces the pending auto-cancel with a fresh two-hour
                // deadline, so an actively used notification stays up.
                addCancelAlarm(context, ALARM_INTERVAL_2_HOURS);
                break;
            case ACTION_VOL_UP:
                ((TvSideView) context.getApplicationContext()).getActionLogger().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_NEARBY_NOTIFICATION_REMOTE, ActionLogUtil.ButtonId.VOL);
                sendKey(context, device, Command.VOL_UP_HIT);
                addCancelAlarm(context, ALARM_INTERVAL_2_HOURS);
                break;
            case ACTION_VOL_DOWN:
                ((TvSideView) context.getApplicationContext()).getActionLogger().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_NEARBY_NOTIFICATION_REMOTE, ActionLogUtil.ButtonId.VOL);
                sendKey(context, device, Command.VOL_DOWN_HIT);
                addCancelAlarm(context, ALARM_INTERVAL_2_HOURS);
                break;
            case ACTION_CH_UP:
                ((TvSideView) context.getApplicationContext()).getActionLogger().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_NEARBY_NOTIFICATION_REMOTE, ActionLogUtil.ButtonId.CH);
                sendKey(context, device, Command.PRG_UP_HIT);
                addCancelAlarm(context, ALARM_INTERVAL_2_HOURS);
                break;
            case ACTION_CH_DOWN:
                ((TvSideView) context.getApplicationContext()).getActionLogger().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_NEARBY_NOTIFICATION_REMOTE, ActionLogUtil.ButtonId.CH);
                sendKey(context, device, Command.PRG_DOWN_HIT);
                addCancelAlarm(context, ALARM_INTERVAL_2_HOURS);
                break;
        }
    }

    /**
     * Declaration order matters: isDisplayedNotification compares ordinals. Adding or moving a
     * constant before GONE changes which states count as displayed.
     */
    public enum NotificationState {
        CREATING, DISPLAY_OFF, DISPLAY_CONNECTING, DISPLAY_ON, GONE, UNKNOWN;

        public static NotificationState getState(String state) {
            try {
                // The stored name is parsed back to a constant. A name that matches no constant is
                // logged and mapped to UNKNOWN, so a stale stored value degrades instead of
                // throwing.
                return NotificationState.valueOf(state);
            } catch (IllegalArgumentException e) {
                AppLogger.logException(e);
                return NotificationState.UNKNOWN;
            }
        }

        public static boolean needUpdate(NotificationState state) {
            return state == DISPLAY_ON || state == DISPLAY_OFF;
        }

        public static boolean isDisplayedNotification(NotificationState state) {
            // CREATING, DISPLAY_OFF, DISPLAY_CONNECTING and DISPLAY_ON have ordinals 0 to 3, below
            // GONE's 4, and count as displayed. GONE and UNKNOWN (5) do not.
            return state.ordinal() < GONE.ordinal();
        }
    }
}
