/*
 * Runs an app-wide search for one device record and reports a single result through a callback.
 * One shared instance is reused across calls. start() cancels any search still waiting, setup()
 * resets per-search state, and connect() either succeeds at once for a known, registered device
 * with a telepathy device ID, or shows an optional progress dialog, wakes the device over WoL when
 * the connection manager lacks it, and starts discovery. The registration listener, the discovery
 * start listener, the timeout runnable and the dialog's cancel all lead into finish(). finish()
 * unregisters the listener, may restart detection or retry, dismisses the dialog, clears the
 * timeout and reports the result.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.ui.fragment.WolModel;

import app.devices.DeviceRecordUtils;
import app.dialog.ProgressDialog2;
import app.remoteui.RemoteUiFactory;

import java.lang.ref.WeakReference;

/**
 * テレパシーデバイスを探索する機能を提供する。<br>
 * <br>
 * 渡されたDeviceRecordがすでに登録済みでテレパシーデバイスIDを持っていれば、即時にsuccessを返す。<br>
 * 未検出のデバイスであればWoLで起こしてから登録を待ち、結果を返す。<br>
 * WoL非対応のデバイスであればerrorを返す。<br>
 */
public class SearchTelepathyDeviceSequence {

    public static final String TAG = "SearchTelepathyDeviceSequence";

    /**
     * Shared instance created lazily by getInstance(); start() and cancel() both act on it, so
     * only one search is tracked at a time.
     */
    public static SearchTelepathyDeviceSequence instance;

    /**
     * Milliseconds until timeout, armed once discovery starts: 10000 when useWol is set, 40000
     * otherwise.
     */
    public static final int TIMEOUT_LONG = 40000;
    public static final int TIMEOUT_SHORT = 10000;

    /**
     * Held weakly, so a pending search does not keep the activity alive; finish() and connect()
     * return early once it is cleared.
     */
    public WeakReference<FragmentActivity> activityRef;
    public DeviceRecord deviceRecord;
    public ResultCallback callback;
    /**
     * Built on the activity's main looper in setup(), after the previous handler's pending timeout
     * is removed so it cannot fire into a new search.
     */
    public Handler handler;
    public ProgressDialog2 progressDialog;
    public DeviceConnectionManager connector;
    /**
     * Set in setup() from DeviceRecordUtils.isNasne, not from isWolSupported(); it selects the
     * short timeout and enables timeout retries in finish().
     */
    public boolean useWol;
    public int retryCount;
    public boolean silent = false; // ユーザに登録中を見せない
    /**
     * True from the point connect() begins an asynchronous wait until finish() runs its cleanup;
     * start() and cancel() read it to see whether a search is in flight.
     */
    public boolean waiting = false;
    /**
     * Keeps the callback to at most one call per setup(), even when several sources reach
     * finish().
     */
    public boolean callbackInvoked = false;

    public final DeviceDetectionAssistant.RegistrationListener deviceDetectionListener =
            new DeviceDetectionAssistant.RegistrationListener() {
        @Override
        public void onRecordChanged(DeviceRecord record) {
            // Events for other devices are ignored; on a UUID match the fresher record replaces
            // the stored one, so the callback receives it.
            if (deviceRecord.getUuid().equals(record.getUuid())) {
                deviceRecord = record;
                finish(SearchTelepathyDeviceResult.success);
            }
        }
    };

    /**
     * 検出が始まったらタイムアウトを仕掛ける
     */
    public final DeviceDetectionAssistant.StartListener detectionStateListener =
            new DeviceDetectionAssistant.StartListener() {
        @Override
        public void onError() {
            // 登録失敗
            finish(SearchTelepathyDeviceResult.error);
        }

        @Override
        public void onStart() {
            if (useWol) {
                handler.postDelayed(timeoutRunnable, TIMEOUT_SHORT);
                return;
            }
            handler.postDelayed(timeoutRunnable, TIMEOUT_LONG);
        }
    };

    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            finish(SearchTelepathyDeviceResult.timeout);
        }
    };

    /**
     * 待機中のみキャンセルする
     */
    public static void cancel() {
        // A freshly created instance is not waiting, so nothing is finished in that case.
        SearchTelepathyDeviceSequence instance = getInstance();
        if (instance.isWaiting()) {
            instance.finish(SearchTelepathyDeviceResult.cancel);
        }
    }

    /**
     * 使っているSequenceの実体を取得する
     *
     * @return sequence
     */
    public static synchronized SearchTelepathyDeviceSequence getInstance() {
        // Synchronized so that concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new SearchTelepathyDeviceSequence();
        }
        return instance;
    }

    /**
     * 処理の開始
     *
     * @param activity Activity
     * @param deviceRecord 探索する対象
     * @param callback 結果をコールバックする
     * @param silent true; 探索中のユーザインターフェース表示をしない
     */
    public static void start(FragmentActivity activity, DeviceRecord deviceRecord, ResultCallback callback,
                             boolean silent) {
        SearchTelepathyDeviceSequence sequence = getInstance();
        // 前回の処理が未完了なら、そちらを終了する
        if (sequence.isWaiting()) {
            // The earlier search reports cancel to its own callback before setup() replaces the
            // callback and record.
            sequence.finish(SearchTelepathyDeviceResult.cancel);
        }
        sequence.setup(activity, deviceRecord, callback, silent);
        sequence.connect();
    }

    /**
     * 処理の終了
     *
     * @param result 結果/完了の原因
     */
    public final void finish(SearchTelepathyDeviceResult result) {
        // activity が無くなっていたら何もせず帰る
        Activity activity = activityRef.get();
        // With the activity gone, nothing is cleaned up and no callback is delivered.
        if (activity == null) {
            return;
        }

        // 後始末
        connector.removeRegistrationListener(deviceDetectionListener);

        // Discoveryを再開する: only when the device was not found; one found is detected on the
        // network, and a restart would drop its route (and every registered device's) until
        // discovery finds it again, while the caller goes on to use it
        if (result != SearchTelepathyDeviceResult.success) {
            connector.restartDetection();
        }

        // WoL対象のデバイスはタイムアウト時に最大4回までやり直す
        if (useWol && result == SearchTelepathyDeviceResult.timeout) {
            // Example: across four timeouts retryCount goes 0, 1, 2, 3, 4, and each timeout calls
            // connect() again, which re-adds the listener removed above. The fifth timeout sees 4
            // and falls through to report timeout, so at most five timed attempts are made.
            int count = retryCount;
            if (count < 4) {
                retryCount = count + 1;
                connect();
                return;
            }
        }

        // 進捗表示ダイアログを消す
        ProgressDialog2 dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            // The dialog is dismissed only while the activity is not finishing, but the reference
            // is dropped either way.
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        // タイムアウト処理のキャンセル
        handler.removeCallbacks(timeoutRunnable);

        // Cleared before reporting, so a later cancel() no longer acts on this search.
        waiting = false;

        // 結果の通達
        ResultCallback resultCallback = callback;
        if (resultCallback != null && !callbackInvoked) {
            resultCallback.onResult(deviceRecord, result);
            callbackInvoked = true;
        }
    }

    /**
     * 初期化
     *
     * @param silent true; ユーザに登録中を見せない
     */
    public final void setup(FragmentActivity activity, DeviceRecord deviceRecord, ResultCallback callback,
                            boolean silent) {
        // Must run before connect(), which reads the activity, record, connector and flags set
        // here.
        this.activityRef = new WeakReference<>(activity);
        this.deviceRecord = deviceRecord;
        this.callback = callback;
        this.silent = silent;
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        handler = new Handler(activity.getMainLooper());
        connector = ((TvSideView) activity.getApplication()).getConnectionManager();
        progressDialog = null;
        retryCount = 0;
        useWol = DeviceRecordUtils.isNasne(deviceRecord);
        callbackInvoked = false;
    }

    /**
     * 登録処理中かどうか
     */
    public final boolean isWaiting() {
        return waiting;
    }

    /**
     * デバイスの探索・登録を開始する
     */
    public final void connect() {
        // Called from start() and again from finish() on each timeout retry; the null check on
        // progressDialog below keeps a retry from creating a second dialog.
        Context context = activityRef.get();
        if (context == null) {
            return;
        }

        // ユーザ指定のUUIDがなければ何もしない
        DeviceRecord record = deviceRecord;
        // Returns without setting waiting or calling back, so in this case the caller receives no
        // result.
        if (record == null || record.getUuid() == null) {
            return;
        }

        // 登録済みでテレパシーデバイスIDがあれば、即時に完了にする
        if (connector.containsDevice(deviceRecord.getUuid())
                && connector.isRegisteredUuid(deviceRecord.getUuid())
                && !TextUtils.isEmpty(deviceRecord.getTelepathyDeviceId())) {
            // All three checks must hold: the device is known, its UUID is registered, and the
            // record already has a non-empty telepathy device ID. waiting stays false on this
            // path.
            finish(SearchTelepathyDeviceResult.success);
            return;
        }

        // Set only once a wait actually begins, so the immediate-success and missing-UUID paths
        // leave it false.
        waiting = true;

        // ダイアログを表示
        if (!silent && progressDialog == null) {
            // Created only when not silent and not already present. Cancelling the dialog ends the
            // search with cancel, while touches outside it are ignored.
            progressDialog = new ProgressDialog2(context);
            progressDialog.setMessage(context.getString(R.string.IDMR_TEXT_CONNECTING));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish(SearchTelepathyDeviceResult.cancel);
                }
            });
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                progressDialog.show();
            }
        }

        // A device absent from the connection manager must be woken before discovery; a device
        // without WoL support then ends with error. A present device goes straight to discovery
        // below.
        if (!connector.containsDevice(deviceRecord.getUuid())) {
            // WoLサポートデバイスなら起こしに行く
            if (deviceRecord.isWolSupported()) {
                // The wake-up is asynchronous: this method returns right away and the callback
                // continues the search.
                WolModel.start(context, RemoteUiFactory.create(context), deviceRecord.getUuid(),
                        new WolModel.ResultCallback() {
                    @Override
                    public void onResult(WolModel.WolResult result) {
                        // Only WolResult.Ok goes on to register the listener and start discovery;
                        // any other result ends with error.
                        if (result == WolModel.WolResult.Ok) {
                            connector.addRegistrationListener(deviceDetectionListener);
                            connector.startDiscovery(detectionStateListener);
                            return;
                        }
                        // WakeUpに失敗した場合はエラーにする
                        finish(SearchTelepathyDeviceResult.error);
                    }
                }, true);
                return;
            }
            // WoL非対応のデバイスは登録しない
            finish(SearchTelepathyDeviceResult.error);
            return;
        }

        // The registration listener is attached before discovery begins; finish() removes it
        // again.
        connector.addRegistrationListener(deviceDetectionListener);
        connector.startDiscovery(detectionStateListener);
    }

    /**
     * 探索完了のresultを返す
     */
    public enum SearchTelepathyDeviceResult {
        /**
         * Each result carries a numeric code exposed by getValue(), spaced by 1000.
         */
        success(0),     // 成功
        cancel(1000),   // ユーザによるキャンセル
        timeout(2000),  // タイムアウト
        error(3000);    // その他のエラー

        private final int mValue;

        SearchTelepathyDeviceResult(int mValue) {
            this.mValue = mValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 探索結果をコールバックする
     */
    public interface ResultCallback {

        /**
         * 結果
         *
         * @param deviceRecord デバイス情報
         * @param result 結果
         */
        void onResult(DeviceRecord deviceRecord, SearchTelepathyDeviceResult result);
    }
}
