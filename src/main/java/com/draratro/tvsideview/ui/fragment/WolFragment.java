/*
 * Brings a stored device up before use and reports a WolResult to a WolCallback. startWol answers
 * Ok at once when connectionController.e(uuid) is true and GeneralError when the record's t() is
 * false. Otherwise it registers a local broadcast receiver wrapping the callback and adds a
 * view-less instance of this fragment. onCreate looks up the record, reports it with
 * resultNotifier.d and calls connectionController.a(true) when c() is false. It then either calls
 * connectionController.b right away in silent mode or shows a progress dialog whose
 * WolShowListener receives this fragment. finishWithStatus reports the status, guards with the
 * lock-protected finished flag, maps WolStatus to WolResult, broadcasts it and removes the
 * fragment.
 */
package com.draratro.tvsideview.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ConnectionController;
import com.draratro.tvsideview.common.connection.DeviceRecordRepository;
import com.draratro.tvsideview.common.connection.WolConnectionListener;
import com.draratro.tvsideview.common.connection.WolException;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.report.PlaybackController;
import com.draratro.tvsideview.common.report.WolStatus;
import com.draratro.tvsideview.phone.R;

/**
 * 機器の起動処理を行うフラグメントです。
 */
public class WolFragment extends Fragment {

    static final String TAG = WolFragment.class.getSimpleName();
    private PlaybackController resultNotifier;
    private LocalBroadcastManager broadcastManager;

    private static final String argUuid = "ARG_UUID";

    private static final String keyWolResult = "KEY_WOL_RESULT";

    private static final String argSilentMode = "ARG_SILENT_MODE";

    /** 起動処理のタイムアウト時間。 */
    private static final int wolTimeoutMillis = 120 * 1000;

    /** 起動処理が完了したことを示すインテントアクション文字列。成功・失敗に限らず。 */
    private static final String actionWolFinish = WolFragment.class.getName() + ".ACTION_WOL_FINISH";

    ConnectionController connectionController;

    private DeviceRecordRepository deviceRecords;

    ProgressDialog progressDialog;

    private boolean silentMode;

    /**
     * Set by the first finishWithStatus call that gets past the lock; later calls still report and
     * close the dialog but broadcast nothing.
     */
    private Boolean finished = false;

    DeviceRecord deviceRecord;

    Object lock = new Object();

    /**
     * 起動処理を開始します。
     * @param activity フラグメントを追加するアクティビティ。
     * @param uuid 起動させたい機器のUUID。
     * @param callback 起動結果を受け取るコールバック。
     */
    public static void start(FragmentActivity activity, String uuid, WolCallback callback) {
        // silentMode false, so a progress dialog is shown.
        startWol(activity, uuid, callback, false);
    }

    public static void startWol(FragmentActivity activity, String uuid, WolCallback callback, boolean silentMode) {
        Logger.debug(TAG, "start wol");

        // Checked first, so when e(uuid) is true the result is Ok whatever the record's t() would
        // return.
        boolean isOn = ((TvSideView) activity.getApplication()).q().e(uuid);
        if (isOn) {
            if (callback != null) {
                callback.a(WolResult.Ok);
            }
            return;
        }

        boolean isWol = ((TvSideView) activity.getApplicationContext()).r().h(uuid).t();
        // When t() is false no fragment is created and the callback, if any, gets GeneralError.
        if (!isWol) {
            if (callback != null) {
                callback.a(WolResult.GeneralError);
            }
            return;
        }

        // 起動処理完了時のイベントを登録
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        WolResultReceiver receiver = new WolResultReceiver(callback);
        // Registered before the fragment is added so the finish broadcast reaches the callback.
        broadcastManager.registerReceiver(receiver, new IntentFilter(actionWolFinish));

        // 背後にインビジブルのフラグメントを表示させる
        WolFragment wolFragment = new WolFragment();
        Bundle args = new Bundle();
        args.putString(argUuid, uuid);
        args.putBoolean(argSilentMode, silentMode);
        wolFragment.setArguments(args);
        // No container or tag, so the fragment has no UI; commitAllowingStateLoss permits the add
        // after state has been saved.
        activity.getSupportFragmentManager().beginTransaction().add(wolFragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        connectionController = ((TvSideView) getActivity().getApplication()).q();
        deviceRecords = ((TvSideView) getActivity().getApplication()).r();
        resultNotifier = ((TvSideView) getActivity().getApplication()).v();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());

        // connection
        deviceRecord = deviceRecords.h(getArguments().getString(argUuid));
        if (deviceRecord == null) {
            // No record: ApplicationException is reported, which toWolResult maps to GeneralError,
            // and the return skips both the dialog and the start call.
            finishWithStatus(WolStatus.ApplicationException);
            return;
        }

        resultNotifier.d(deviceRecord);

        // connectionController.a(true) runs only when c() is false, and always before any b call.
        if (!connectionController.c()) {
            connectionController.a(true);
        }

        // ui
        silentMode = getArguments().getBoolean(argSilentMode, false);

        if (silentMode) {
            try {
                // In silent mode b is called directly; a WolException thrown here ends with
                // ApplicationException, which the callback sees as GeneralError.
                connectionController.b(deviceRecord.g(), wolListener, wolTimeoutMillis);
            } catch (WolException e) {
                finishWithStatus(WolStatus.ApplicationException);
            }
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getText(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING).toString());
            progressDialog.setIndeterminate(true); // インジケーターのみのプログレスダイアログ
            progressDialog.setOnKeyListener(keyListener);
            progressDialog.setCancelable(false);
            // No b call is made here; WolShowListener runs once the dialog is shown.
            progressDialog.setOnShowListener(new WolShowListener(this));
            progressDialog.show();
        }
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();

        // m() is called on every pause, including after onCreate returned early.
        connectionController.m();
    }

    final void finishWithStatus(WolStatus status) {
        // Reported on every call, including duplicates dropped below, and with a null record on
        // the early-failure path.
        resultNotifier.a(status, deviceRecord);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        synchronized (lock) {
            if (finished) {
                return;
            }
            finished = true;
        }

        Intent intent = new Intent(actionWolFinish);
        intent.putExtra(keyWolResult, toWolResult(status));

        broadcastManager.sendBroadcast(intent);
        if (!isAdded()) {
            Logger.debug(TAG, "could not finish because not added");
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Example: Timeout maps to Timeout and NetworkError to NetworkNotConnectedError, while
     * ApplicationException and any other unlisted status fall through to GeneralError.
     */
    private WolResult toWolResult(WolStatus status) {
        WolResult result;

        switch (status) {
        case OK: {
            result = WolResult.Ok;
            break;
        }
        case Cancel: {
            result = WolResult.Cancel;
            break;
        }
        case Timeout: {
            result = WolResult.Timeout;
            break;
        }
        case WiFiError: {
            result = WolResult.WiFiError;
            break;
        }
        case NetworkError: {
            result = WolResult.NetworkNotConnectedError;
            break;
        }
        default: {
            result = WolResult.GeneralError;
            break;
        }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();

        connectionController = null;
        deviceRecords = null;
        resultNotifier = null;
        broadcastManager = null;

        deviceRecord = null;

        progressDialog = null;

        finished = null;
    }

    /**
     * Created at construction, so it exists when onCreate passes it to connectionController.b.
     */
    final WolConnectionListener wolListener = new WolListener(this);

    private final DialogInterface.OnKeyListener keyListener = new WolKeyListener(this);

}
