/*
 * Runs a one-shot probe that checks whether a device answers at its DIAL description URL, and
 * reports the outcome through DetectionListener. The static start builds a fresh instance, and
 * initialize checks the record: a record with no description path gets onMissingAddress, and one
 * with no host address gets onFailed, both without any dialog. Otherwise showProgress opens a
 * loading list dialog and the shared connection manager is asked to fetch the URL with a 2000 ms
 * timeout. Its ConnectionCallback results go through notifyFailed or notifyCancelled. These pass a
 * result on only while mActive is set, and reset clears that flag along with the notices.
 */
package com.draratro.tvsideview.ui.sequence;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

/**
 * DIALの記述URLにアクセスして機器を検出するフロー。
 * DIALの記述パスが無い機器は検出できない。
 */

public class DeviceDetectionFlow {

    //----------------------------------------------------------------------------------------------
    //  インナークラス・インナーインターフェース
    //----------------------------------------------------------------------------------------------
/**
 * 結果通知用
 */
    public interface DetectionListener {
        /**
         * キャンセルされたとき
         */
        void onCanceled();
        /**
         * 検出に失敗したとき
         */
        void onFailed();

        /**
         * DIALの記述パスが無いとき
         */
        void onMissingAddress();
    }

    //----------------------------------------------------------------------------------------------
    //  定数定義
    //----------------------------------------------------------------------------------------------
    private static final String TAG = "c";
    private static final String HTTP_PREFIX = "http://";
    /**
     * Passed straight to detectDevice as the probe timeout in milliseconds.
     */
    private static final int TIMEOUT_MS = 2000;

    //----------------------------------------------------------------------------------------------
    //  メンバ定義
    //----------------------------------------------------------------------------------------------
    private RemoteUiNotificationsInterface mNotifications;
    private Context mContext;
    /**
     * Set by showProgress and cleared by reset; while it is false, notifyFailed and
     * notifyCancelled do nothing.
     */
    private boolean mActive = false;
    private DeviceRecord mDeviceRecord;
    private DeviceConnectionManager mConnection;
    private DetectionListener mListener;

    //----------------------------------------------------------------------------------------------
    //  メソッド
    //----------------------------------------------------------------------------------------------
    private void reset() {
        // Clearing the flag before clearing the notices makes any later callback a no-op.
        this.mActive = false;
        this.mNotifications.clearNotices();
    }

/**
 * 内部ロジックより、リスナーに通知する。
 */
    private void notifyFailed() {
        // Guards against use before initialize has stored the context.
        if (this.mContext == null) {
            return;
        }

        // A callback that arrives after reset has already run, for example after onCanceled, must
        // not notify the listener a second time.
        if (!this.mActive) {
            return;
        }
        reset();
        if (mListener != null) {
            mListener.onFailed();
        }
    }

    private void notifyCancelled() {
        if (this.mContext == null) {
            return;
        }

        if (!this.mActive) {
            return;
        }
        reset();
        if (mListener != null) {
            mListener.onFailed();
        }
    }

    /**
     * show Progress Dialog with setting onCancelListener.
     */
    private void showProgress() {
        // 2重呼出しの場合は何もせずに戻る
        if (mActive) {
            return;
        }
        mActive = true;

        // Choosing any entry in the list dialog counts as a user cancel: detection on the shared
        // manager is restarted and the listener gets onCanceled.
        this.mNotifications.showListDialog(new RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface() {

            @Override
            public boolean onIndexResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type type, int index) {
                mConnection.restartDetection();
                if (mListener != null) {
                    mListener.onCanceled();
                }
                return false;
            }

            @Override
            public boolean onTextResult(RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface.Type type, String input) {
                return false;
            }
        }, this.mContext.getString(R.string.progress_message));
        // Turns on the loading indicator of the dialog that was just shown.
        mNotifications.setLoading(true);
    }

    //----------------------------------------------------------------------------------------------
    //  アクセサ
    //----------------------------------------------------------------------------------------------
    public static void start(Context context, RemoteUiNotificationsInterface notification,
                             DeviceRecord deviceRecord, DetectionListener listener) throws IllegalArgumentException {
        // The caller keeps no reference; the instance stays reachable only through the callbacks
        // that initialize registers.
        DeviceDetectionFlow instance = new DeviceDetectionFlow();
        instance.initialize(context, notification, deviceRecord, listener);
    }
    /**
     * initial process
     */
    private void initialize(Context context, RemoteUiNotificationsInterface notification,
                            DeviceRecord deviceRecord, DetectionListener listener)
            throws IllegalArgumentException {
        // Only the context and the record are required; a null listener is allowed because every
        // listener call is guarded.
        if (context == null) {
            throw new IllegalArgumentException("Null context is Invalid");
        }
        if (deviceRecord == null) {
            throw new IllegalArgumentException("Null DeviceRecord is Invalid");
        }
        mDeviceRecord = deviceRecord;
        mContext = context;
        mNotifications = notification;
        mListener = listener;
        // The application object must be a TvSideView, or this cast throws ClassCastException.
        TvSideView app = (TvSideView) mContext.getApplicationContext();
        mConnection = app.getConnectionHelper();

        // The path is checked before the host, so a record that lacks both reports
        // onMissingAddress and not onFailed.
        if (TextUtils.isEmpty(mDeviceRecord.getDialDescriptionPath())) {
            if (mListener != null) {
                mListener.onMissingAddress();
            }
            return;
        } else if (mDeviceRecord.getConnectionInfo() == null || TextUtils.isEmpty(mDeviceRecord.getConnectionInfo().hostAddress)) {
            if (mListener != null) {
                mListener.onFailed();
            }
            return;
        }

        // 機器検出
        showProgress();
        // The dialog is already up and mActive is true, so a malformed address caught below still
        // closes it through notifyFailed.
        try {
            String ip = mDeviceRecord.getConnectionInfo().hostAddress;
            String dial = mDeviceRecord.getDialDescriptionPath();
            String address = HTTP_PREFIX + mDeviceRecord.getConnectionInfo().hostAddress + mDeviceRecord.getDialDescriptionPath();
            mConnection.detectDevice(address, TIMEOUT_MS, new DeviceDetectionAssistant.ConnectionCallback() {
                @Override
                public void onConnected() {
                    notifyFailed();
                }

                @Override
                public void onRecordFound(DeviceRecord record) {
                    notifyCancelled();
                }

                @Override
                public void onNotFound() {
                    notifyFailed();
                }

                // An aborted detection only clears state and the notices; the listener hears
                // nothing.
                @Override
                public void onCanceled() {
                    reset();
                }
            });
        } catch (IPAddressFormatException e) {
            notifyFailed();
        }
    }
}
