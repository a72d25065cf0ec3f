/*
 * Sets up remote access to a stored device by UUID and reports a RemoteInitResult to a
 * RemoteInitCallback. Records whose ConnectionType is LOOPBACK or BOTH succeed at once. Otherwise
 * a local broadcast receiver wrapping the callback is registered and a view-less instance of this
 * fragment is added. Its onCreate listens for the DlnaProxy virtual DMS broadcast, starts
 * RemoteAccessManager with the record's ag() value, posts a timeout message to the handler and
 * registers a connection listener. The listener, receiver and handler objects declared at the end
 * each receive this fragment, and finishWithIntent closes the dialog, stops the virtual DMS
 * receiver, broadcasts the outcome and removes the fragment.
 */
package com.draratro.tvsideview.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ConnectionController;
import com.draratro.tvsideview.common.connection.ConnectionListener;
import com.draratro.tvsideview.common.connection.DeviceRecordRepository;
import com.draratro.tvsideview.common.devicerecord.ConnectionType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.player.PlayerHolder;
import com.draratro.tvsideview.common.remoteaccess.DlnaProxy;
import com.draratro.tvsideview.common.remoteaccess.RemoteAccessCallback;
import com.draratro.tvsideview.common.remoteaccess.RemoteAccessManager;
import com.draratro.tvsideview.common.remoteaccess.RemoteSessionListener;
import com.draratro.tvsideview.common.remoteaccess.VirtualDmsListener;
import com.draratro.tvsideview.phone.R;

public class RemoteInitializeFragment extends Fragment {

    static final String TAG = RemoteInitializeFragment.class.getSimpleName();

    private LocalBroadcastManager broadcastManager;

    /**
     * Argument and extra keys shared by startInitialize, onCreate and the actionFinish broadcast.
     */
    private static final String argUuid = "ARG_UUID";

    private static final String keyInitializeResult = "KEY_INITIALIZE_RESULT";

    private static final String argSilentMode = "ARG_SILENT_MODE";

    /** 接続処理が完了したことを示すインテントアクション文字列。成功・失敗に限らず。 */
    private static final String actionFinish = RemoteInitializeFragment.class.getName() + ".ACTION_INITIALIZE_FINISH";

    Context context;

    ConnectionController connectionController;

    private DeviceRecordRepository deviceRecords;

    RemoteAccessManager remoteAccess;

    PlayerHolder playerManager;

    ProgressDialog progressDialog;

    String uuid;

    DeviceRecord deviceRecord;

    private boolean silentMode;

    /**
     * Handler message codes and delays in milliseconds; onCreate posts msgTimeout after
     * timeoutLong, 30 000 ms.
     */
    private final int msgTimeout = 1;

    private final int timeoutLong = 30 * 1000;

    private final int msgRetry = 2;

    private final int msgCheck = 3;

    private final int timeoutShort = 2 * 1000;

    private final int timeoutMedium = 30 * 1000;

    private final int msgConnect = 4;

    private final int timeoutRetry = 15 * 1000;

    private final int msgFinish = 5;

    private final int timeoutFinal = 15 * 1000;

    boolean connecting = false;

    boolean finished = false;

    /**
     * 接続処理を開始します。
     * @param activity フラグメントを追加するアクティビティ。
     * @param uuid 接続先のUUID。
     * @param callback 接続結果を受け取るコールバック。
     */
    public static void start(FragmentActivity activity, String uuid, RemoteInitCallback callback) {
        startInitialize(activity, uuid, callback, false);
    }

    /**
     * リモート接続の初期化処理を開始します。
     * @param activity フラグメントを追加するアクティビティ。
     * @param uuid 接続先のUUID。
     * @param callback 接続結果を受け取るコールバック。
     * @param silentMode 進捗画面を表示しない
     */
    public static void startInitialize(FragmentActivity activity, String uuid, RemoteInitCallback callback, boolean silentMode) {
        Logger.debug(TAG, "start initialize");

        DeviceRecord deviceRecord = ((TvSideView) activity.getApplicationContext()).r().h(uuid);

        // A null record skips this shortcut and still adds the fragment, whose onCreate then
        // finishes with error.
        if (deviceRecord != null && (deviceRecord.P() == ConnectionType.LOOPBACK || deviceRecord.P() == ConnectionType.BOTH)) {
            if (callback != null) {
                callback.a(RemoteInitResult.success);
            }
            return;
        }

        // 接続シーケンス完了時のイベントを登録
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        RemoteInitReceiver receiver = new RemoteInitReceiver(callback);
        // Registered before the fragment is added so the outcome broadcast reaches the callback.
        broadcastManager.registerReceiver(receiver, new IntentFilter(actionFinish));

        // 背後にインビジブルのフラグメントを表示させる
        RemoteInitializeFragment initializeFragment = new RemoteInitializeFragment();
        Bundle args = new Bundle();
        args.putString(argUuid, uuid);
        args.putBoolean(argSilentMode, silentMode);
        initializeFragment.setArguments(args);
        // No container or tag, so the fragment has no UI; commitAllowingStateLoss permits the add
        // after state has been saved.
        activity.getSupportFragmentManager().beginTransaction().add(initializeFragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");

        TvSideView app = (TvSideView) getActivity().getApplication();

        // The activity is kept as the context passed to DlnaProxy.
        context = getActivity();

        // fetch controllers
        connectionController = app.q();
        deviceRecords = app.r();
        playerManager = app.F();
        remoteAccess = RemoteAccessManager.b();

        // register event
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        // Registered before the null-record check because finishWithIntent unregisters it on every
        // path, including the early error path.
        broadcastManager.registerReceiver(virtualDmsReceiver, new IntentFilter("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSCreated"));

        // connection
        uuid = getArguments().getString(argUuid);
        deviceRecord = deviceRecords.h(uuid);
        if (deviceRecord == null) {
            finishWithResult(RemoteInitResult.error);
        } else {
            // DlnaProxy.a().a(context) runs only when DlnaProxy.a().d() returns false.
            if (!DlnaProxy.a().d()) {
                Logger.debug(TAG, "isInitialized : false");
                DlnaProxy.a().a(context);
            }

            Logger.debug(TAG, "MacAddress : " + deviceRecord.s());
            Logger.debug(TAG, "isTelepathyRegistered : " + deviceRecord.ai());
            remoteAccess.a(deviceRecord.ag(), remoteAccessListener);

            // The timeout is posted before the connection listener is registered; RemoteHandler
            // receives it after 30 000 ms.
            Message msg = new Message();
            msg.what = msgTimeout;
            handler.sendMessageDelayed(msg, timeoutLong);

            connectionController.a(connectionListener);

            // ui
            silentMode = getArguments().getBoolean(argSilentMode, false);

            // Non-cancelable progress dialog; the back key is handled by keyListener.
            if (!silentMode) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getText(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING).toString());
                progressDialog.setIndeterminate(true);
                progressDialog.setOnKeyListener(keyListener);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();
    }

    /**
     * 接続結果を通知して終了します。
     */
    private void finishWithResult(RemoteInitResult result) {
        Intent intent = new Intent(actionFinish);
        intent.putExtra(keyInitializeResult, result);

        finishWithIntent(intent);
    }

    /**
     * 接続結果をブロードキャストで返します。
     * 自分自身も閉じます。
     */
    private void finishWithIntent(Intent intent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Stops listening for the virtual DMS event before the outcome is sent, so it is no longer
        // delivered once the fragment has finished.
        broadcastManager.unregisterReceiver(virtualDmsReceiver);
        broadcastManager.sendBroadcast(intent);

        // When the fragment is not added the broadcast still goes out, but nothing is removed.
        if (!isAdded()) {
            Logger.debug(TAG, "could not finish because not added");
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();

        // Clears references, including both listener fields, and dismisses a progress dialog that
        // is still showing.
        connectionController = null;
        deviceRecords = null;
        remoteAccessListener = null;
        remoteSessionListener = null;

        deviceRecord = null;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Field initializers run at construction, so these objects exist before onCreate hands them to
     * the controllers and registers the receiver.
     */
    private final ConnectionListener connectionListener = new RemoteConnectionListener(this);

    RemoteAccessCallback remoteAccessListener = new RemoteAccessCallbackImpl(this);

    final VirtualDmsListener virtualDmsListener = new VirtualDmsCallback(this);

    RemoteSessionListener remoteSessionListener = new RemoteSessionCallback(this);

    private final BroadcastReceiver virtualDmsReceiver = new VirtualDmsReceiver(this);

    private final DialogInterface.OnKeyListener keyListener = new RemoteKeyListener(this);

    /**
     * RemoteHandler gets the messages posted from onCreate, such as msgTimeout.
     */
    final Handler handler = new RemoteHandler(this);

}
