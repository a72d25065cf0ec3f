/*
 * A reminder toggle button stores or removes a season id through ProcessorDbHelper on one shared
 * background thread and reports each outcome to ReminderHandler as a message. Clicks queue
 * MSG_CLICK, which runs toggleRegistration, and setSeasonId runs checkRegistration to load the
 * current state. A successful register turns on the watch-list notification prefs and shows a
 * dialog whose OK button queues MSG_CHECK_NOTIFICATIONS, which may then offer the system
 * notification settings. The handler and LoadingRunnable hold the button only through weak
 * references, so queued work never keeps a discarded view alive.
 */
package com.draratro.tvsideview.functions.sns.widget;

import app.epg.toppicks.TopPicksUpdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.notification.NotificationChannelCreator;
import com.draratro.tvsideview.util.ToastUtil;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import watchlist.WatchListPrefs;

public class RecordingReminderButton extends AppCompatButton {
    public static final String TAG = "RecordingReminderButton";

    /**
     * Values of Message.what handled in ReminderHandler.handleMessage; executor tasks send the
     * result codes, and the click listener sends MSG_CLICK.
     */
    public static final int MSG_REGISTER_SUCCESS = 1;
    public static final int MSG_UNREGISTER_SUCCESS = 2;
    public static final int MSG_ACTION_RESULT = 3;
    public static final int MSG_CLICK = 5;
    public static final int MSG_CHECK_RESULT = 6;
    public static final int MSG_NOTIFY_ACTION = 7;
    public static final int MSG_CHECK_PERMISSIONS = 9;
    public static final int MSG_CHECK_NOTIFICATIONS = 10;

    /**
     * Window in milliseconds within which checkRegistration skips a repeat query for the same
     * season id.
     */
    public static final int DEBOUNCE_MS = 5000;

    /**
     * Last state given to setRegistered; toggleRegistration reads it on the executor thread to
     * choose between delete and insert.
     */
    public boolean registered = false;

    public String seasonId;

    /**
     * Set only by checkRegistration, to the time its last query started; clicks do not change it.
     */
    public long lastClickTime = 0;

    /**
     * Caller's listener, kept here because the view's real listener is the internal one from
     * bindClickListener.
     */
    public OnClickListener clickListener;

    public ReminderHandler handler;

    /**
     * Static, so the database work of every button instance runs one task at a time in submission
     * order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * True from the start of a toggle until the handler runs the reset posted at the end of the
     * executor task.
     */
    private boolean toggling = false;

    /**
     * Season id of the last query that passed the debounce; a different id always bypasses the
     * time check.
     */
    private String lastCheckedSeasonId;

    public RecordingReminderButton(Context context) {
        super(context);
        init(context);
    }

    public RecordingReminderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingReminderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        bindClickListener();
        handler = new ReminderHandler(this);
    }

    /**
     * Goes through super.setOnClickListener because the override below only stores the caller's
     * listener and calls back here.
     */
    public final void bindClickListener() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is queued rather than called, so when the handler's looper is this
                // thread, it runs after the caller's listener returns.
                handler.sendMessage(handler.obtainMessage(MSG_CLICK));

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Passing null clears only the caller's listener; the internal one stays, so clicks still
     * toggle.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
        bindClickListener();
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Besides the flag and icon, posts a re-enable to the view queue, so a button disabled by a
     * loading state becomes clickable again.
     */
    public void setRegistered(boolean registered) {
        this.registered = registered;
        setLoadingState(false);

        setCompoundDrawablesWithIntrinsicBounds(
                null,
                ResourcesCompat.getDrawable(getResources(),
                        registered ? R.drawable.ico_epg_remind_a_on : R.drawable.ico_epg_remind_a,
                        null),
                null, null);
    }

    /**
     * A changed id differs from lastCheckedSeasonId, so it is always queried even within the
     * debounce window.
     */
    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
        checkRegistration();
    }

    /**
     * Only failure messages are shown here; UNKNOWN keeps stringId at -1, and no toast appears.
     */
    public final void showActionToast(Action action) {
        int stringId = -1;
        switch (action) {
            case UNKNOWN:
                break;
            case REGISTER:
                stringId = R.string.reminderRegisterFail;
                break;
            case UNREGISTER:
                stringId = R.string.reminderUnregisterFail;
                break;
        }

        if (stringId != -1) {
            ToastUtil.showToast(getContext(), stringId, Toast.LENGTH_LONG);
        }
    }

    /**
     * Pairs with notifyDetailChanged: that calls showDialog when a toggle starts, and this calls
     * dismissDialog at its end.
     */
    public final void refreshDetail() {
        DetailActivity detailActivity = getDetailActivity();
        if (detailActivity != null) {
            detailActivity.dismissDialog();
        }
    }

    public final void notifyDetailChanged() {
        DetailActivity detailActivity = getDetailActivity();
        if (detailActivity != null) {
            detailActivity.showDialog();
        }
    }

    /**
     * Returns null unless the context is a DetailActivity that is neither finishing nor destroyed,
     * so callers simply skip the dialog.
     */
    @Nullable
    private DetailActivity getDetailActivity() {
        Context context = getContext();
        if (context != null && context instanceof DetailActivity) {
            DetailActivity detailActivity = (DetailActivity) context;
            if (!detailActivity.isFinishing() && !detailActivity.isDestroyed()) {
                return detailActivity;
            }
        }
        return null;
    }

    public final void toggleRegistration() {
        // A click that arrives while a toggle is still running is dropped.
        if (toggling) return;
        toggling = true;
        notifyDetailChanged();

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (isRegistered()) {
                    int result = ProcessorDbHelper.getInstance().deleteSeasonIdBySpecifiedId(getContext(), seasonId);
                    // A result of 0 counts as success; any other value leads to MSG_ACTION_RESULT
                    // and a failure toast.
                    if (result == 0) {
                        handler.sendMessage(handler.obtainMessage(MSG_UNREGISTER_SUCCESS));
                        // arg1 carries the Action id, here 1, which the handler maps to isRegister
                        // == false.
                        handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_ACTION, Action.UNREGISTER.getId(), 0));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_ACTION_RESULT, Action.UNREGISTER.getId(), 0, null));
                    }
                } else {
                    // For example, with registered false and insert returning 0, the handler gets
                    // REGISTER_SUCCESS, CHECK_PERMISSIONS, then NOTIFY_ACTION with arg1 0, in that
                    // order.
                    int result = ProcessorDbHelper.getInstance().insertSeasonId(getContext(), seasonId, false);
                    if (result == 0) {
                        handler.sendMessage(handler.obtainMessage(MSG_REGISTER_SUCCESS));
                        // The permission and notification prompts follow only a successful
                        // register, never an unregister.
                        handler.sendMessage(handler.obtainMessage(MSG_CHECK_PERMISSIONS));
                        handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_ACTION, Action.REGISTER.getId(), 0));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_ACTION_RESULT, Action.REGISTER.getId(), 0, null));
                    }
                }
                refreshDetail();
                // Posted after the result messages, so toggling clears only once setRegistered has
                // run, and the next click reads the updated state.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toggling = false;
                    }
                });
            }
        });
    }

    public final void checkRegistration() {
        long now = System.currentTimeMillis();
        // Runs only when more than DEBOUNCE_MS has passed since the last check. With lastClickTime
        // starting at 0 the first call always runs. A second call within 5000 ms is dropped
        // unless the id has changed, as it does when setSeasonId is given a new id.
        if (lastClickTime + DEBOUNCE_MS < now || !TextUtils.equals(seasonId, lastCheckedSeasonId)) {
            lastClickTime = now;
            lastCheckedSeasonId = seasonId;

            // Disables the button until the query finishes, so it cannot be clicked against a
            // stale state.
            setLoadingState(true);
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    boolean result = ProcessorDbHelper.getInstance().containsSeasonId(getContext(), seasonId);
                    // Queues a re-enable on the view; MSG_CHECK_RESULT also enables the button
                    // directly.
                    setLoadingState(false);
                    // The boolean is boxed into msg.obj and unboxed by the cast in
                    // MSG_CHECK_RESULT.
                    handler.sendMessage(handler.obtainMessage(MSG_CHECK_RESULT, result));
                }
            });
        }
    }

    /**
     * Posts through the view's queue so that setEnabled runs on the UI thread even when called
     * from the executor.
     */
    private void setLoadingState(boolean loading) {
        post(new LoadingRunnable(this, loading));
    }

    /**
     * If the button has been collected by the time the post runs, run does nothing.
     */
    public static class LoadingRunnable implements Runnable {

        public WeakReference<RecordingReminderButton> buttonRef;

        public boolean loading;

        public LoadingRunnable(RecordingReminderButton button, boolean loading) {
            this.buttonRef = new WeakReference<>(button);
            this.loading = loading;
        }

        @Override
        public void run() {
            RecordingReminderButton button = buttonRef.get();
            if (button != null) {
                button.setEnabled(!loading);
            }
        }
    }

    /**
     * Built with the no-arg Handler constructor, so messages run on the looper of the thread that
     * created the view.
     */
    public static class ReminderHandler extends Handler {

        public final WeakReference<RecordingReminderButton> buttonRef;

        public ReminderHandler(RecordingReminderButton button) {
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordingReminderButton button = buttonRef.get();
            // Messages that arrive after the button has been collected are discarded.
            if (button == null) return;

            switch (msg.what) {
                case MSG_REGISTER_SUCCESS:
                    button.setRegistered(true);
                    button.setContentDescription(button.getContext().getString(R.string.cdReminded));
                    break;
                case MSG_UNREGISTER_SUCCESS:
                    button.setRegistered(false);
                    button.setContentDescription(button.getContext().getString(R.string.cdRemind));
                    ToastUtil.showToast(button.getContext(), R.string.reminderUnregisterSuccess, Toast.LENGTH_SHORT);
                    break;
                case MSG_CHECK_RESULT:
                    // obj is the Boolean sent by checkRegistration; true shows the on icon and the
                    // reminded description.
                    button.setRegistered((boolean) msg.obj);
                    button.setContentDescription((boolean) msg.obj ?
                            button.getContext().getString(R.string.cdReminded) : button.getContext().getString(R.string.cdRemind));
                    button.setEnabled(true);
                    break;
                case MSG_CLICK:
                    button.toggleRegistration();
                    break;
                case MSG_NOTIFY_ACTION:
                    // arg1 0 means a register; any other id, such as 1 for UNREGISTER, is sent as
                    // false.
                    boolean isRegister = msg.arg1 == Action.REGISTER.getId();
                    TopPicksUpdater.sendEpgChangeBroadcast(button.getContext(), button.seasonId, isRegister);
                    break;
                case MSG_ACTION_RESULT:
                    // Returns from handleMessage without a toast when no context is available.
                    if (button.getContext() == null) return;
                    button.showActionToast(Action.get(msg.arg1));
                    break;
                case MSG_CHECK_PERMISSIONS:
                    button.checkPermissions();
                    break;
                case MSG_CHECK_NOTIFICATIONS:
                    button.checkNotificationsEnabled();
                    break;
            }
        }
    }

    /**
     * Ids travel in Message.arg1; get maps any unmatched id, such as 5, to UNKNOWN, which shows no
     * toast.
     */
    public enum Action {
        UNKNOWN(-1),
        REGISTER(0),
        UNREGISTER(1);

        private int mId;

        Action(int id) {
            mId = id;
        }

        public static Action get(int id) {
            for (Action action : values()) {
                if (action.getId() == id) {
                    return action;
                }
            }
            return UNKNOWN;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Without a context it skips the prefs and dialog and goes straight to
     * MSG_CHECK_NOTIFICATIONS, which also does nothing without a context.
     */
    public final void checkPermissions() {
        Context context = getContext();
        if (context == null) {
            handler.sendMessage(handler.obtainMessage(MSG_CHECK_NOTIFICATIONS));
            return;
        }

        WatchListPrefs watchListPrefs = new WatchListPrefs(context);
        // Both prefs are switched on so that the reminder just registered can produce
        // notifications.
        if (!watchListPrefs.isAllNotificationEnabled()) {
            watchListPrefs.setAllNotificationEnabled(true);
        }
        if (!watchListPrefs.isRecordingReminderNotificationEnabled()) {
            watchListPrefs.setRecordingReminderNotificationEnabled(true);
        }

        showPermissionDialog(context);
    }

    /**
     * Counts notifications as off when the app-level switch is off or the EPG channel's importance
     * is IMPORTANCE_NONE. For example, app on and channel NONE gives false, which shows the
     * settings dialog; a missing manager or channel leaves the app-level answer.
     */
    public final void checkNotificationsEnabled() {
        Context context = getContext();
        if (context != null) {
            boolean isNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

            if (isNotificationsEnabled) {
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                if (nm != null) {
                    NotificationChannel channel = nm.getNotificationChannel(NotificationChannelCreator.getChannelId(R.string.notification_channel_id_epg));
                    if (channel != null) {
                        isNotificationsEnabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                    }
                }
            }
            if (!isNotificationsEnabled) {
                showNotificationSettingsDialog(context);
            }
        }
    }

    public final void showPermissionDialog(Context context) {
        // The finishing check applies only when context is an Activity.
        if (context == null || (context instanceof Activity && ((Activity)context).isFinishing())) return;

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // set title
        builder.setTitle(R.string.dialogTitleAttention);

        // set message
        builder.setMessage(R.string.reminderNotification);

        // set positive button
        builder.setPositiveButton(R.string.textOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reaching the notification check through the handler keeps it on the handler's
                // looper after the dialog closes.
                handler.sendMessage(handler.obtainMessage(MSG_CHECK_NOTIFICATIONS));
            }
        });

        // Not cancelable and with one button, so the user leaves only through OK, which always
        // queues the notification check.
        builder.setCancelable(false);

        // create dialog and show
        builder.create().show();
    }

    /**
     * Yes opens this app's notification settings; No only closes the dialog.
     */
    public final void showNotificationSettingsDialog(final Context context) {

        if (context == null || (context instanceof Activity && ((Activity)context).isFinishing())){
            return;
        }

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // set message
        builder.setMessage(R.string.watchlistNotificationPrompt);
        // set positive button
        builder.setPositiveButton(R.string.textYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action string equals Settings.ACTION_APP_NOTIFICATION_SETTINGS; the package
                // goes under both the literal keys and Settings.EXTRA_APP_PACKAGE.
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.putExtra("app_package", "com.draratro.tvsideview.phone");
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.draratro.tvsideview.phone");
                context.startActivity(intent);
            }
        });
        // set negative button
        builder.setNegativeButton(R.string.textNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // not cancelable
        builder.setCancelable(false);
        // create dialog and show
        builder.create().show();
    }
}
