/*
 * Hosts a remote-control screen for one registered device, picked by the UUID extra of the
 * launching intent. onCreate looks up the device record; if RemoteManager reports the remote
 * unavailable, it runs the device connect sequence instead of building the layout. Otherwise it
 * inflates the layout, fills the action bar and registers a local broadcast receiver. Static
 * helpers let other code close the screen, go back or open voice search by sending local
 * broadcasts, which that receiver handles. onResume and onPause start and stop a client session
 * and a device-detection listener. The nested listeners hold weak references, so callbacks that
 * arrive after the activity is gone are ignored.
 */
package com.draratro.tvsideview.functions.remote;

import app.remote.clients.ClientCallback;
import app.remote.clients.ClientFactory;
import app.remote.clients.ConnectableClient;

import app.dialog.VoiceSearchFragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.DeviceIconCache;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.unr.cers.NotifyStatus;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.remote.irccip.IrccScalarVoiceSearchMicButtonController;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ScreenUtil;

import model.NameStatus;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * リモートをエンクロージャーするアクテビティ
 */
public class RemoteActivity extends ToolbarActivity {
    /** ACT: リクエストクローズ */
    public static final String ACT_REQ_CLOSE = "com.draratro.tvsideview.functions.remote.RemoteActivity.ACT_REQ_CLOSE";

    /** ACT: UUID 指定のリクエストクローズ */
    public static final String ACT_REQ_CLOSE_FOREIGN = "com.draratro.tvsideview.functions.remote.RemoteActivity.ACT_REQ_CLOSE_FOREIGN";

    /** ACT: BackPressed */
    public static final String ACT_ON_BACK_PRESSED = "com.draratro.tvsideview.functions.remote.RemoteActivity.ACT_ON_BACK_PRESSED";

    /** ACT: 音声認識フラグメント表示のリクエスト */
    public static final String ACT_REQUEST_VOICE_RECOGNITION_FRAGMENT_IRCC_SCALAR = "com.draratro.tvsideview.functions.remote.RemoteActivity.ACT_REQUEST_VOICE_RECOGNITION_FRAGMENT_IRCC_SCALAR";

    public static final String TAG = "RemoteActivity";

    public static final String CLASS_NAME = "RemoteActivity";

    /**
     * Height in dp, turned into pixels in configureWindowSize on non-phone screens; at density 2.0
     * this gives 1400 px.
     */
    public static final int DEFAULT_ACTIVITY_HEIGHT = 700;

    /**
     * Width in dp; at density 2.0 the window becomes 960 px wide.
     */
    public static final int DEFAULT_ACTIVITY_WIDTH = 480;

    /**
     * Set in onCreate from the EXTRA_UUID lookup; stays null when onCreate returns before that
     * lookup, and onResume then finishes the activity.
     */
    public DeviceRecord deviceRecord;

    /**
     * Assigned only when onCreate completes its full path, and set back to null in onDestroy after
     * release.
     */
    public RemoteFragmentLayout remoteLayout;

    /**
     * Set only when more than one remote device is registered; setDeviceIcon ignores calls while
     * it is null.
     */
    public ImageView deviceIcon;

    /**
     * Non-cancelable notice shown in multi-window mode; showMultiWindowDialog reuses it only while
     * it is showing.
     */
    public AlertDialog multiWindowDialog;

    /**
     * Recreated from ClientFactory on every onResume and stopped in onPause; may be null when the
     * factory returns none.
     */
    public ConnectableClient session;

    /**
     * Created once per activity and passed to each new session, so every session reports to the
     * same weakly held listener.
     */
    public RemoteEventListener eventListener = new RemoteEventListener(this);

    public DeviceDisconnectListener disconnectListener = new DeviceDisconnectListener(this);

    /**
     * ブロードキャストレシーバ
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        /**
         * ブロードキャストのレシーブ時に呼ばれる
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the broadcast action; the receiver is registered at the end of
            // onCreate and removed at the start of onDestroy.
            final String action = intent.getAction();
            if (ACT_REQ_CLOSE.equals(action)) {
                finish();
            } else if (ACT_REQ_CLOSE_FOREIGN.equals(action)) {
                // The foreign-close broadcast carries the device id under "uuid", as put there by
                // RemoteEventListener.onDeviceId; missing extras or an empty id are ignored.
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }

                String uuid = extras.getString("uuid");
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }

                // 通知されたUUIDが操作中のデバイスと一致する場合はトーストを表示して終了する。
                if (uuid.equals(getDeviceRecord(RemoteActivity.this).getUuid())) {
                    // The toast is posted to the UI thread and finish follows at once, so the
                    // message names the device being closed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(RemoteActivity.this, String.format((String) RemoteActivity.this.getText(R.string.msg_90_6), getDeviceRecord(RemoteActivity.this).getClientAliasName()), Toast.LENGTH_SHORT);
                        }
                    });
                    finish();
                }
            } else if (ACT_ON_BACK_PRESSED.equals(action)) {
                onBackPressed();
            } else if (ACT_REQUEST_VOICE_RECOGNITION_FRAGMENT_IRCC_SCALAR.equals(action)) {
                // Layout interaction is disabled before the voice fragment opens; the result comes
                // back through voiceListener.
                resetLayout();
                VoiceSearchFragment.show(getSupportFragmentManager(), voiceListener);
            }
        }
    };

    public VoiceSearchFragment.VoiceResultListener voiceListener = new VoiceSearchFragment.VoiceResultListener() {
        @Override
        public void onVoiceRecognized(String keyword) {
            // Each recognized keyword builds a new controller around the scalar client currently
            // held by RemoteManager and hands the keyword to it.
            new IrccScalarVoiceSearchMicButtonController(RemoteActivity.this, RemoteManager.getRemoteManager(RemoteActivity.this).getScalarClient()).onVoiceRecognized(keyword);
        }
    };

    /**
     * Static accessor used by the nested static listeners; returns the field as is, which may be
     * null.
     */
    public static DeviceRecord getDeviceRecord(RemoteActivity activity) {
        return activity.deviceRecord;
    }

    /**
     * Remote起動のヘルパーメソッド
     *
     * @param context 呼び出し元のコンテキスト
     * @param uuid    起動時のファーストデバイスのUUID
     */
    public static void startRemoteWithUuid(RemoteActivity activity, Context context, String uuid) {
        // The activity argument only provides the method; the given context is the one that starts
        // the new activity.
        activity.startRemoteActivity(context, uuid);
    }

    /**
     * ユーズするデバイスの設定
     *
     * @param drawable 使用する Drawable
     */
    public static void applyDeviceIcon(RemoteActivity activity, final Drawable drawable) {
        // Used from the drawable callback in setupDeviceIcon; does nothing when no icon view was
        // set up.
        activity.setDeviceIcon(drawable);
    }

    /**
     * RemoteActivity を終了するためのブロードキャストを送信する。
     *
     * @param context コンテキスト
     */
    public static void sendCloseRequest(Context context) {
        // Delivered through LocalBroadcastManager, so only receivers in this app process get it,
        // and every registered RemoteActivity receiver finishes on it.
        Intent broadcast = new Intent(ACT_REQ_CLOSE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * 戻るためのブロードキャストを送信する。
     *
     * @param context コンテキスト
     */
    public static void sendBackPressedRequest(Context context) {
        Intent broadcast = new Intent(ACT_ON_BACK_PRESSED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * 音声入力するためのブロードキャストを送信する。
     *
     * @param context コンテキスト
     */
    public static void sendVoiceRecognitionRequest(Context context) {
        // The receiver disables the layout and opens VoiceSearchFragment when this arrives.
        Intent broadcast = new Intent(ACT_REQUEST_VOICE_RECOGNITION_FRAGMENT_IRCC_SCALAR);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Each call returns a new callback that removes itself from the dispatcher before calling
     * onBackPressed, so one instance handles a single back event.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    @Override
    public OnBackInvokedCallback getBackCallback() {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);

                onBackPressed();
            }
        };
    }

    /**
     * RemoteActivityを起動するヘルパーメソッド
     *
     * @param context コンテキスト
     */
    public final void startRemoteActivity(Context context, String uuid) {
        // With the standard launch mode and no single-top flag, CLEAR_TOP finishes an existing
        // RemoteActivity in the task and creates a new one, so onCreate runs again with the new
        // UUID.
        int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        Intent remote = new Intent(context, RemoteActivity.class);
        remote.setFlags(flag);
        // The key must match the one onCreate reads back.
        remote.putExtra("EXTRA_UUID", uuid);
        context.startActivity(remote);
    }

    /**
     * リモートレイアウトの操作を無効にする。
     */
    public void resetLayout() {
        remoteLayout.disableInteraction();
    }


    /**
     * 表示しているダイアログがあれば取り除く。
     */
    public final void dismissDialog() {
        // The reference is cleared only for a showing dialog; a dialog that is no longer showing
        // is replaced on the next showMultiWindowDialog call.
        if (multiWindowDialog != null && multiWindowDialog.isShowing()) {
            multiWindowDialog.dismiss();
            multiWindowDialog = null;
        }
    }


    /**
     * リモートレイアウトの操作を有効にする。
     */
    public void restartLayout() {
        remoteLayout.enableInteraction();
    }


    public final void showDeviceInitDialog() {
        // Runs the connect sequence for the current device with the general function type;
        // DeviceInitListener relaunches on SUCCESS and finishes on any other result or on cancel.
        DeviceConnectSequence.startByIdWithType(this, deviceRecord.getUuid(), ConnectUtil.FunctionType.FUNCTION_GENERAL, new DeviceInitListener(this));
    }

    public void showDeviceSelection() {
        // Offers every record in the REMOTE category, with the current record passed in;
        // DeviceSelectionListener stores the choice and relaunches.
        SelectDeviceSequence.start(this, DeviceRecordUtil.getRecordsForCategory(this, DeviceRecordUtil.FuntionCategory.REMOTE), new DeviceSelectionListener(this), deviceRecord);
    }

    /**
     * アクションバーの設定を作る
     *
     * @param actionBar アクションバーの参照
     */
    public final void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.remote_control_title);
        actionBar.setSubtitle(deviceRecord.getClientAliasName());
        actionBar.setDisplayShowCustomEnabled(true);
        // The caption view may be absent from the layout; the retry button and device icon are
        // then skipped while title and subtitle stay set.
        View v = findViewById(R.id.remote_layout_caption);
        if (v == null) {
            return;
        }

        // リトライ用のアイコンのリスナーをローレイアウトに設定
        remoteLayout.setRefreshButton((ImageButton) v.findViewById(R.id.remote_layout_retry_icon));
        setupDeviceIcon(v);
    }

    public final void setupDeviceIcon(View v) {
        // The icon container is shown only with more than one remote device; tapping the icon
        // opens device selection.
        if (hasMultipleDevices()) {
            ((RelativeLayout) v.findViewById(R.id.multi_device_icon_container)).setVisibility(View.VISIBLE);
            deviceIcon = (ImageView) v.findViewById(R.id.multi_device_icon);
            deviceIcon.setOnClickListener(new DeviceIconClickListener());
            // The cache returns a drawable that is shown at once and may later deliver another
            // through the callback, which posts to the UI thread before changing the view.
            Drawable icon = DeviceIconCache.getDeviceIcon(this, deviceRecord, new BitmapUtils.DrawableCallback() {
                @Override
                public void onDrawableLoaded(final Drawable drawable) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyDeviceIcon(RemoteActivity.this, drawable);
                        }
                    });
                }
            });
            setDeviceIcon(icon);
        }
    }

    public void registerCloseReceiver() {
        // All four actions share one receiver, so a single registration and unregistration covers
        // them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACT_REQ_CLOSE);
        filter.addAction(ACT_REQ_CLOSE_FOREIGN);
        filter.addAction(ACT_ON_BACK_PRESSED);
        filter.addAction(ACT_REQUEST_VOICE_RECOGNITION_FRAGMENT_IRCC_SCALAR);
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
    }

    public final void setDeviceIcon(Drawable icon) {
        if (deviceIcon != null) {
            deviceIcon.setImageDrawable(icon);
        }
    }


    /**
     * サイズ合わせ仕様:
     * 横：480dp固定
     * 縦：700dp固定
     * スマートフォンの場合はテーマを切り替えて縦向きに固定する。
     */
    public final void configureWindowSize() {
        // Phones get a different theme and a portrait lock; larger screens get a fixed window,
        // with + 0.5f rounding to the nearest pixel, so 480 dp at density 1.33 gives 638.4 + 0.5,
        // truncated to 638 px.
        if (ScreenUtil.isPhoneScreen(this)) {
            setTheme(R.style.TVSideView_Theme_NoTitleSplash_phone);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            final float density = getResources().getDisplayMetrics().density;
            params.height = (int) (DEFAULT_ACTIVITY_HEIGHT * density + 0.5f);
            params.width = (int) (DEFAULT_ACTIVITY_WIDTH * density + 0.5f);
            getWindow().setAttributes(params);
        }
    }

    /*
     * リモート対応のデバイスが複数登録されているかどうか。
     */
    public final boolean hasMultipleDevices() {
        // A null list, an empty list or a single record all give false; two or more records give
        // true.
        List<DeviceRecord> remoteRecords = DeviceRecordUtil.getRecordsForCategory(this, DeviceRecordUtil.FuntionCategory.REMOTE);
        return remoteRecords != null && remoteRecords.size() > 1;
    }

    public final void showMultiWindowDialog() {
        // This guard keeps dialogs from stacking; since the dialog cannot be cancelled, it goes
        // away only through dismissDialog.
        if (multiWindowDialog != null && multiWindowDialog.isShowing()) {
            // 既に表示中であればなにもしない
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_180);
        builder.setCancelable(false);
        multiWindowDialog = builder.create();
        multiWindowDialog.show();
    }

    /**
     * アクティビティが推移したときに呼ばれる
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The early returns below leave deviceRecord null and no layout, so onResume then finishes
        // the activity.
        TvSideView tvSideView = (TvSideView) getApplication();

        super.onCreate(savedInstanceState);

        configureWindowSize();

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        String uuid = extras.getString("EXTRA_UUID");
        deviceRecord = tvSideView.getDeviceRecordManager().getRecord(uuid);
        // When the remote is unavailable, only the connect sequence starts; no layout, action bar
        // or receiver is set up on this path.
        if (!RemoteManager.isRemoteAvailable(this, deviceRecord)) {
            showDeviceInitDialog();
            return;
        }

        // Registers this instance with RemoteManager before the layout is built.
        RemoteManager.setActiveActivity(this);

        setContentView(R.layout.remote_layout);
        initToolbarAndTabs();
        remoteLayout = (RemoteFragmentLayout) findViewById(R.id.remote_layout);

        remoteLayout.launch(null);

        // Runs after initToolbarAndTabs and after remoteLayout is assigned, because setupActionBar
        // hands the retry icon to remoteLayout.
        ActionBar actionBar = getSupportActionBar();
        setupActionBar(actionBar);

        // ブロードキャストレシーバの登録
        registerCloseReceiver();
    }

    @Override
    public void onDestroy() {
        // The receiver is removed first so no broadcast reaches an activity that is being torn
        // down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);

        if (remoteLayout != null) {
            remoteLayout.release();
            remoteLayout = null;
        }

        super.onDestroy();
        TvSideView tvSideView = (TvSideView) getApplication();
        // The remote manager is marked inactive only after the framework teardown in
        // super.onDestroy.
        tvSideView.getRemoteManager().setActive(false);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindow) {
        // Entering multi-window shows the notice and leaving it dismisses the notice; the window
        // size is then recomputed either way.
        if (isInMultiWindow) {
            showMultiWindowDialog();
        } else {
            dismissDialog();
        }
        configureWindowSize();
        super.onMultiWindowModeChanged(isInMultiWindow);
    }

    /**
     * ホームボタンが選択された場合は戻る処理を行う。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is handled as back, and the item is still passed to the superclass.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * アクティビティ非活性時の処理
     */
    @Override
    public void onPause() {
        super.onPause();

        TvSideView appContext = (TvSideView) getApplication();
        // Reverses what onResume set up (keyboard listener, session, detection listener), so none
        // of them report while the activity is paused.
        appContext.getRemoteManager().setKeyboardListener(null);

        if (session != null) {
            session.stop();
        }

        // デバイス検出リスナを外す
        appContext.getDeviceDetectionAssistant().setDeviceListener(null);
    }

    /**
     * アクティビティ活性時の処理
     */
    @Override
    public void onResume() {
        super.onResume();

        // A null record means onCreate returned before the lookup, so there is nothing to control.
        if (deviceRecord == null) {
            finish();
            return;
        }

        TvSideView appContext = (TvSideView) getApplication();
        appContext.getRemoteManager().setKeyboardListener(remoteLayout);


        // The session is built with the application context and reports through eventListener,
        // which holds the activity only weakly.
        session = ClientFactory.createHandler(getApplication().getApplicationContext(), deviceRecord.getUuid(), eventListener);
        if (session != null) session.start();
        // デバイス検出リスナの登録
        appContext.getDeviceDetectionAssistant().setDeviceListener(disconnectListener);

        // Availability is checked again on every resume; the multi-window notice is shown only
        // when the remote is available.
        if (!RemoteManager.isRemoteAvailable(this, deviceRecord)) {
            showDeviceInitDialog();
        } else if (DeviceCapabilities.isInMultiWindow(this)) {
            showMultiWindowDialog();
        }
    }

    /*
     * ウインドウ範囲外へのタッチは戻る処理として扱う。
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch outside the decor view's hit rectangle is handled as back; the method returns
        // true for every event, so all touches that reach it are consumed.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Rebroadcasts device ids as foreign-close requests and forwards status changes to
     * RemoteManager, skipping both once the activity is collected.
     */
    public static class RemoteEventListener implements ClientCallback {
        public WeakReference<RemoteActivity> activityRef;

        public RemoteEventListener(RemoteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDeviceId(String id) {
            RemoteActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The id goes out as a broadcast rather than a direct call, so the receiver compares
            // it with the current device and finishes only on a match.
            Intent intent = new Intent(ACT_REQ_CLOSE_FOREIGN);
            intent.putExtra("uuid", id);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        @Override
        public void onStatusesChanged(List<NameStatus> nameStatuses, final Map<NotifyStatus.StatusName, NotifyStatus> valueChanged) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            TvSideView appContext = (TvSideView) activity.getApplication();
            appContext.getRemoteManager().onStatusChanged(nameStatuses, valueChanged);
        }
    }

    /**
     * ToolBarのアイコンが選択されたときの処理
     */
    private class DeviceIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDeviceSelection();
        }
    }

    /**
     * Only lost-device events act; a lost event for the current device shows the same toast as a
     * foreign close and then finishes.
     */
    public static class DeviceDisconnectListener implements DeviceDetectionAssistant.DeviceListener {
        public WeakReference<RemoteActivity> activityRef;

        public DeviceDisconnectListener(RemoteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRegisteredDeviceFound(String uuid) {
        }

        @Override
        public void onRegisteredDeviceLost(String uuid) {
            final RemoteActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (uuid.equals(getDeviceRecord(activity).getUuid())) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(activity, String.format((String) activity.getText(R.string.msg_90_6), getDeviceRecord(activity).getClientAliasName()), Toast.LENGTH_SHORT);
                    }
                });
                activity.finish();
            }
        }
    }

    /**
     * On SUCCESS the activity relaunches itself with the same UUID through startRemoteActivity, so
     * onCreate runs again now that the device is initialized.
     */
    public static class DeviceInitListener implements DeviceConnectSequence.ConnectSequenceCallback {
        public WeakReference<RemoteActivity> activityRef;

        public DeviceInitListener(RemoteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResult(DeviceInitResult result) {
            RemoteActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (result == DeviceInitResult.SUCCESS) {
                // リモートを再起動
                startRemoteWithUuid(activity, activity, getDeviceRecord(activity).getUuid());
            } else { //初期化失敗したら終了
                activity.finish();
            }
        }

        @Override
        public void onCancel() {
            RemoteActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.finish();
        }
    }

    /**
     * Records the picked device as the last controlled one before relaunching with its UUID; the
     * cancel and initialization callbacks do nothing.
     */
    public static class DeviceSelectionListener implements SelectDeviceSequence.SelectDeviceCallback {
        public WeakReference<RemoteActivity> activityRef;

        public DeviceSelectionListener(RemoteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDeviceSelected(DeviceRecord record) {
            RemoteActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            new LastControlDeviceStore(activity).setLastControlDevice(record.getUuid());
            RemoteActivity.startRemoteWithUuid(activity, activity, record.getUuid());
        }

        @Override
        public void onCancelled(DeviceRecord record) {
        }

        @Override
        public void onDeviceInitialized(DeviceRecord selected, DeviceInitResult result) {
        }
    }
}
