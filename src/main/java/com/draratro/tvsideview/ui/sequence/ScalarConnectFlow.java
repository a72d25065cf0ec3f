/*
 * Connects to a registered device whose client type is DEDICATED_SCALAR, asking the user before
 * waking it when it reports standby. The private constructor resolves the UUID through
 * RemoteClientManager and rejects unknown devices and devices of other client types before any UI
 * appears. start, startAndWait and startWithDialog each build one instance and combine
 * checkPowerState, showConfirm, showConfirmDialog and connect in different orders. The power check
 * and the connect request run behind a single reusable progress dialog, and their results become a
 * DeviceInitResult passed to ResultListener.onComplete. Once cancel has set mCancelled, all later
 * results are dropped, so CANCEL is the last thing the listener hears.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import listener.ClientListener;
import app.device.StatusMessage;
import app.dialog.ProgressDialog2;
import app.listeners.ProgressListener;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;

/**
 * 接続先Scalar機種がスリープ状態の場合、パワーオンする（接続フロー）
 */
public class ScalarConnectFlow {

    /**
     * Exposed only through getTag.
     */
    private static final String TAG = "b";

    //----------------------------------------------------------------------------------------------
    //  インナークラス・インナーインターフェース
    //----------------------------------------------------------------------------------------------

    /**
     * 結果通知用
     */
    public interface ResultListener {

        /**
         * 通知処理
         *
         * @param result 結果
         */
        void onComplete(DeviceInitResult result);
    }

    //----------------------------------------------------------------------------------------------
    //  メンバ定義
    //----------------------------------------------------------------------------------------------
    private final Context mContext;
    /**
     * Never null in practice, because every entry point rejects a null listener before
     * construction.
     */
    private final ResultListener mListener;
    private final String mUuid;
    private final ScalarClient mScalarClient;
    /**
     * The client alias name that gets inserted into the sleep confirmation message.
     */
    private final String mClientId;
    /**
     * Created lazily by the first showProgress call and reused for both the power check and the
     * connect request.
     */
    private ProgressDialog2 mProgress;
    /**
     * Set only by cancel; connect, fail, succeed, handleStatus2 and showConfirmDialog all return
     * early once it is true.
     */
    private boolean mCancelled = false;

    //----------------------------------------------------------------------------------------------
    //  メソッド
    //----------------------------------------------------------------------------------------------

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param uuid     対象機器のUUID
     * @param listener 通知リスナー
     */
    private ScalarConnectFlow(Context context, String uuid, ResultListener listener) {
        // Throws IllegalArgumentException for an unregistered UUID and ClientTypeException for
        // another client type, so a failed start shows no dialog and calls no listener.
        mContext = context;
        mListener = listener;
        mUuid = uuid;

        TvSideView app = (TvSideView) context.getApplicationContext();
        RemoteClientManager rcm = app.getRemoteClientManager();
        if (!rcm.isRegistered(uuid)) {
            throw new IllegalArgumentException("UUID : " + uuid + " is unregistered device.");
        }
        DeviceRecord dr = rcm.getRecord(uuid);
        if (!ClientType.DEDICATED_SCALAR.equals(dr.getClientType())) {
            throw new RemoteClientManager.ClientTypeException("UUID : " + uuid + "is not ScalarClient.");
        }
        mScalarClient = rcm.getScalarClient(uuid);

        mClientId = dr.getClientAliasName();
    }

    /**
     * 開始処理
     *
     * @param context            コンテキスト
     * @param uuid               対象機器のUUID
     * @param listener           通知リスナー
     * @param executeConfirmFlow 対象機器の電源状態を確認するかどうか
     */
    public static void start(Context context, String uuid, ResultListener listener, boolean executeConfirmFlow) {
        if (context == null || uuid == null || listener == null) {
            throw new IllegalArgumentException("Input param cannot be null." + "  contedt = " + context + ", uuid = " + uuid + ", listener = " + listener);
        }

        final ScalarConnectFlow flow = new ScalarConnectFlow(context, uuid, listener);
        // With false, SUCCESS is reported at once without contacting the device. With true, a
        // device in standby is only confirmed and then reported as SUCCESS, without calling
        // connect.
        if (executeConfirmFlow) {
            flow.checkPowerState(false);
        } else {
            flow.succeed();
        }
    }

    /**
     * 開始処理。電源状態を確認し、待機状態であれば確認後に電源をONにする
     *
     * @param context  コンテキスト
     * @param uuid     対象機器のUUID
     * @param listener 通知リスナー
     */
    public static void startAndWait(Context context, String uuid, ResultListener listener) {
        if (context == null || uuid == null || listener == null) {
            throw new IllegalArgumentException("Input param cannot be null." + "  contedt = " + context + ", uuid = " + uuid + ", listener = " + listener);
        }

        final ScalarConnectFlow flow = new ScalarConnectFlow(context, uuid, listener);
        // Passing true means that confirming the standby prompt leads to connect, not to an
        // immediate SUCCESS.
        flow.checkPowerState(true);
    }

    /**
     * 開始処理。必要に応じて確認ダイアログを表示してから接続する
     *
     * @param context            コンテキスト
     * @param uuid               対象機器のUUID
     * @param listener           通知リスナー
     * @param executeConfirmFlow 接続前に確認ダイアログを表示するかどうか
     */
    public static void startWithDialog(Context context, String uuid, ResultListener listener, boolean executeConfirmFlow) {
        if (context == null || uuid == null || listener == null) {
            throw new IllegalArgumentException("Input param cannot be null." + "  contedt = " + context + ", uuid = " + uuid + ", listener = " + listener);
        }

        final ScalarConnectFlow flow = new ScalarConnectFlow(context, uuid, listener);
        // Yes on the dialog connects; No, back or an outside tap reports CANCEL through cancel.
        if (executeConfirmFlow) {
            flow.showConfirmDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    flow.connect();
                }
            });
        } else {
            flow.connect();
        }
    }

    /**
     * 対象機器が待機状態かどうか判定
     */
    private void checkPowerState(final boolean executeConfirmFlow) {
        // Both callbacks dismiss this dialog before they act, so a confirm dialog or the listener
        // never appears over it.
        this.showProgress();

        this.mScalarClient.getSystemService().submitWolRequest(new ProgressListener() {
            @Override
            public void onProgress(StatusMessage arg0) {
                dismissProgress();

                // Only the exact strings "active" and "standby" are recognised; any other status
                // reports GENERAL_ERROR through fail.
                if (arg0.status.equals("active")) {
                    // 起動中
                    succeed();
                } else if (arg0.status.equals("standby")) {
                    // 待機状態では確認を表示する
                    showConfirm(executeConfirmFlow);
                } else {
                    fail();
                }
            }

            @Override
            public void handleStatus(int arg0, String arg1) {
                dismissProgress();
                // Error codes share the same handling as failures from connect.
                handleStatus2(arg0, arg1);
            }
        });
    }

    /**
     * 対象機器の電源ＯＮ確認を表示する
     * @param executeConfirmFlow trueなら確認後に接続し、falseなら成功を通知する
     */
    private void showConfirm(final boolean executeConfirmFlow) {
        this.showConfirmDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is the one captured from checkPowerState, so startAndWait connects here
                // and start only reports SUCCESS.
                if (executeConfirmFlow) {
                    connect();
                } else {
                    succeed();
                }
            }
        });
    }

    /**
     * Scalar機器との処理が終わった場合、または、Scalar機器の電源OFFで実行しない場合、結果を通知する
     *
     * @param result 結果
     */
    private void notifyResult(DeviceInitResult result) {
        // Only the ResultListener.onComplete callback is guarded against null here.
        if (mListener != null) {
            mListener.onComplete(result);
        }
    }

    /**
     * クライアントと接続する
     */
    private void connect() {
        // Returns without notifying anyone, both after a cancel and when the client could not be
        // resolved.
        if (mCancelled) {
            return;
        }

        if (mScalarClient == null) {
            return;
        }

        this.showProgress();
        // Enabling access is the connect step itself, and its success is reported as SUCCESS.
        this.mScalarClient.getSystemService().setAccessEnabled(true, new ClientListener() {
            @Override
            public void onSuccess() {
                dismissProgress();
                succeed();
            }

            @Override
            public void handleStatus(int arg0, String arg1) {
                dismissProgress();
                handleStatus2(arg0, arg1);
            }
        });

    }

    /**
     * 外部から与えられたエラーコードをDeviceInitResultにマッピング
     *
     * @param status ステータスコード
     * @return DeviceInitResult
     */
    private DeviceInitResult mapErrorCode(int status) {
        // For example, -3 or 2 gives TIMEOUT, 7 or 16 gives MAYBE_OFFLINE, and an unlisted code
        // such as 404 falls through to GENERAL_ERROR.
        switch (status) {
            case -3:
            case 2:
                return DeviceInitResult.TIMEOUT;

            case -40000:
                return DeviceInitResult.WIFI_ERROR;

            case 503:
                return DeviceInitResult.SERVICE_UNAVAILABLE;

            case 7:
            case 16:
                return DeviceInitResult.MAYBE_OFFLINE;

            default: // その他
                return DeviceInitResult.GENERAL_ERROR;
        }
    }

    /**
     * 処理をキャンセルする
     */
    private void cancel() {
        // Repeated cancels, such as one from the progress dialog followed by one from the confirm
        // dialog, report CANCEL only once.
        if (mCancelled) {
            return;
        }
        mCancelled = true;

        notifyResult(DeviceInitResult.CANCEL);
    }

    /**
     * 通信上のエラーが発生した場合の処理
     */
    private void fail() {
        if (mCancelled) {
            return;
        }

        notifyResult(DeviceInitResult.GENERAL_ERROR);
    }

    /**
     * handleStatusの処理
     *
     * @param arg0 ステータスコード
     * @param arg1 ステータスメッセージ
     */
    private void handleStatus2(int arg0, String arg1) {
        if (mCancelled) {
            return;
        }

        // Side effects run before mapping: 403 disconnects the client and then reports
        // GENERAL_ERROR, and 16 removes the device from the connection helper and then reports
        // MAYBE_OFFLINE.
        if (arg0 == 403) {
            releaseClient();
        } else if (arg0 == 16) {
            // Reaches the connection helper through the application object cast to
            // TvSideViewApplication.
            TvSideViewApplication app = (TvSideViewApplication) mContext.getApplicationContext();
            app.getConnectionHelper().removeDevice(mUuid);
        }

        DeviceInitResult result = mapErrorCode(arg0);
        notifyResult(result);
    }

    /**
     * 成功を通知する
     */
    private void succeed() {
        if (mCancelled) {
            return;
        }
        notifyResult(DeviceInitResult.SUCCESS);
    }

    /**
     * クライアントを解放する
     */
    private void releaseClient() {
        if (mScalarClient != null) {
            mScalarClient.disconnect();
        }
    }

    /**
     * プログレスを表示する
     */
    private void showProgress() {
        // The dialog can be cancelled, and cancelling it routes to cancel(), so backing out while
        // a request is pending reports CANCEL and suppresses the request's later result.
        if (mProgress == null) {
            this.mProgress = new ProgressDialog2(this.mContext);
            this.mProgress.setMessage(this.mContext.getString(R.string.progress_message));
            this.mProgress.setIndeterminate(true);
            this.mProgress.setCancelable(true);
            this.mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
        }

        this.mProgress.show();
    }

    /**
     * プログレスを破棄する
     */
    private void dismissProgress() {
        // Does nothing if the dialog was never created or is already hidden, so every callback can
        // call it without checking.
        if (this.mProgress != null && this.mProgress.isShowing()) {
            // 生成されていて、表示中であれば破棄
            this.mProgress.dismiss();
        }
    }

    /**
     * 確認ダイアログの表示
     *
     * @param listener リスナー（OKボタン押下時の処理）
     */
    private void showConfirmDialog(DialogInterface.OnClickListener listener) {
        // After a cancel no new prompt appears, so the listener is never left waiting on a dialog
        // it cannot act on.
        if (mCancelled) {
            return;
        }

        // The message template is formatted with the client alias name from the device record.
        String message = mContext.getString(R.string.rmnfw_popup_devicemaybesleep_txt, mClientId);

        AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(message)
                .setPositiveButton(R.string.button_yes, listener)
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                })
                .setCancelable(true)
                .create();

        // An outside tap cancels the dialog, which fires the OnCancelListener above and reports
        // CANCEL like the No button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    //----------------------------------------------------------------------------------------------
    //  アクセサ
    //----------------------------------------------------------------------------------------------

    public static String getTag() {
        // Returns the fixed TAG constant.
        return TAG;
    }

}
