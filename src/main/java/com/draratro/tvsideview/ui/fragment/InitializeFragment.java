/*
 * Connects to a stored device by UUID and reports a ConnectionResult to an InitializeCallback. The
 * static entry does one of three things: it answers at once, it hands the record to
 * SequenceLauncher2, or it registers a local broadcast receiver that wraps the callback and adds a
 * view-less instance of this fragment whose arguments carry the UUID and mode flags. That instance
 * starts the connection in onCreate with a PinValidateListener and may show a progress dialog and
 * a PIN dialog. It ends through finishWithResult or cancel, both of which funnel into
 * finishWithIntent, where the lock-guarded finished flag lets only the first outcome through
 * before the fragment removes itself.
 */
package com.draratro.tvsideview.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.ConnectionController;
import com.draratro.tvsideview.common.connection.ConnectionResult;
import com.draratro.tvsideview.common.connection.DeviceRecordRepository;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.report.PlaybackController;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.fragment.pin.PinInputView;
import com.draratro.tvsideview.ui.fragment.pin.PinLoadTask;
import com.draratro.tvsideview.ui.sequence.SequenceLauncher2;
import com.draratro.tvsideview.util.ThemeUtil;

/**
 * 機器への接続処理を行うフラグメントです。
 */
public class InitializeFragment extends Fragment {

    static final String TAG = InitializeFragment.class.getSimpleName();
    private PlaybackController resultNotifier;
    private LocalBroadcastManager broadcastManager;

    ConnectionController connectionController;

    DeviceRecordRepository deviceRecords;

    /**
     * Bundle argument and broadcast extra keys; showFragment writes the argument keys and onCreate
     * reads them back, while the extra keys go into the actionFinish broadcast.
     */
    private static final String argUuid = "ARG_UUID";

    private static final String keyInitializeResult = "KEY_INITIALIZE_RESULT";

    private static final String keyCanceled = "KEY_CANCELED";

    private static final String argSilentMode = "ARG_SILENT_MODE";

    private static final String argRetryMode = "ARG_RETRY_MODE";

    private static final int retryLimit = 3;

    /** 接続処理が完了したことを示すインテントアクション文字列。成功・失敗に限らず。 */
    private static final String actionFinish = InitializeFragment.class.getName() + ".ACTION_INITIALIZE_FINISH";

    ProgressDialog progressDialog;

    private boolean silentMode;

    boolean retryMode;

    /**
     * Set by the first finishWithIntent call that gets past the lock; later calls return after
     * closing dialogs, so one fragment produces at most one outcome.
     */
    private Boolean finished = false;

    int attempts = 0;

    DeviceRecord deviceRecord;

    /**
     * Serializes the check-and-set of finished in finishWithIntent.
     */
    private final Object lock = new Object();

    /**
     * Exact PIN length that parsePin requires.
     */
    private static final int pinLength = 4;

    PinLoadTask pinTask;

    /**
     * 接続処理を開始します。
     * @param activity フラグメントを追加するアクティビティ。
     * @param uuid 接続先のUUID。
     * @param callback 接続結果を受け取るコールバック。
     * @param retryMode リトライとして接続する場合は true。
     */
    public static void start(FragmentActivity activity, String uuid, InitializeCallback callback, boolean retryMode) {
        // Passes silentMode false, so the progress dialog and PIN input can be shown.
        startInitialize(activity, uuid, callback, false, retryMode);
    }

    /**
     * 接続処理を開始します。
     * @param activity フラグメントを追加するアクティビティ。
     * @param uuid 接続先のUUID。
     * @param callback 接続結果を受け取るコールバック。
     * @param silentMode 進捗ダイアログや PIN 入力を表示しない場合は true。
     * @param retryMode リトライとして接続する場合は true。
     */
    public static void startInitialize(FragmentActivity activity, String uuid, InitializeCallback callback, boolean silentMode, boolean retryMode) {
        Logger.debug(TAG, "start initialize");
        DeviceRecordRepository deviceRecords = ((TvSideView) activity.getApplicationContext()).r();

        // If e() on the record from d(uuid) is true, the callback gets SUCCESS synchronously and
        // neither a fragment nor a sequence is started; with a null callback nothing is reported.
        if (deviceRecords.d(uuid).e()) {
            if (callback != null) {
                callback.a(ConnectionResult.SUCCESS);
            }

        } else if (!deviceRecords.h(uuid).av()) {
                // When h(uuid).av() is false the headless fragment path is taken; otherwise the
                // record is fetched again with h(uuid) and given to the sequence launcher.
                showFragment(activity, uuid, callback, silentMode, retryMode);

        } else {
            DeviceRecord targetDeviceRecord = deviceRecords.h(uuid);
            startForRecord(activity, targetDeviceRecord, callback, silentMode, retryMode);
        }
    }

    private static void startForRecord(FragmentActivity activity, DeviceRecord targetDeviceRecord, InitializeCallback callback, boolean silentMode, boolean retryMode) {
        // SequenceCallback keeps the activity, record, callback and both flags, so the sequence
        // path gets the same inputs as the fragment path.
        SequenceLauncher2.a(activity, targetDeviceRecord,
                new SequenceCallback(activity, targetDeviceRecord, callback, silentMode, retryMode));
    }

    static void showFragment(FragmentActivity activity, String uuid, InitializeCallback callback, boolean silentMode, boolean retryMode) {
        // 接続シーケンス完了時のイベントを登録
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        // The receiver is registered before the fragment is added, so it is already listening when
        // onCreate broadcasts, even on an early failure.
        InitializeReceiver receiver = new InitializeReceiver(callback);
        broadcastManager.registerReceiver(receiver, new IntentFilter(actionFinish));

        // 背後にインビジブルのフラグメントを表示させる
        InitializeFragment initializeFragment = new InitializeFragment();
        Bundle args = new Bundle();
        args.putString(argUuid, uuid);
        args.putBoolean(argSilentMode, silentMode);
        args.putBoolean(argRetryMode, retryMode);
        initializeFragment.setArguments(args);
        // Added without a container or tag, so the fragment has no UI of its own;
        // commitAllowingStateLoss lets the add go through even after the activity saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(initializeFragment, null).commitAllowingStateLoss();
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
        // With no record the mode flags are never read and no dialog is made, so finishing just
        // broadcasts GENERAL_ERROR and removes the fragment.
        if (deviceRecord == null) {
            finishWithResult(ConnectionResult.GENERAL_ERROR);

        }
        else if (!connectionController.a(deviceRecord.g(), new PinValidateListener(this))) {
            finishWithResult(ConnectionResult.GENERAL_ERROR);
        } else {

            // ui
            silentMode = getArguments().getBoolean(argSilentMode, false);
            retryMode = getArguments().getBoolean(argRetryMode, false);

            // The dialog cannot be cancelled normally; back-key handling is left to keyListener.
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

    private AlertDialog pinDialog;

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();

        // Leaving the screen closes the PIN dialog and calls connectionController.d with the same
        // g() value onCreate used; the null check covers the path where no record was found.
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.dismiss();
        }

        if (deviceRecord != null) {
            connectionController.d(deviceRecord.g());
        }
    }

    /**
     * show pin input UI.
     */
    final void showPinDialog() {
        // In silent mode neither the PIN UI nor a PinLoadTask is created.
        if (!silentMode) {
            // create pin dialog content view
            PinInputView pinInput;

            // ThemeUtil.c selects the dark PIN layout; otherwise PinInputView's own default layout
            // is used.
            if (ThemeUtil.c(getActivity())) {
                pinInput = new PinInputView(getActivity(), R.layout.add_registration_pin_input_dark);
            } else {
                pinInput = new PinInputView(getActivity());
            }

            pinInput.a(new PinInputListener(this));
            pinInput.setPadding(
                    (int) getResources().getDimension(R.dimen.ui_common_popup_margin_left),
                    (int) getResources().getDimension(R.dimen.ui_common_popup_margin_top),
                    (int) getResources().getDimension(R.dimen.ui_common_popup_margin_right),
                    (int) getResources().getDimension(R.dimen.ui_common_popup_margin_bottom));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setInverseBackgroundForced(true);

            // The dialog is not cancelable, so it closes only through dismiss calls here or in its
            // listeners; PinDismissListener and PinKeyDialogListener both receive this fragment.
            pinDialog = builder.create();
            pinDialog.setView(pinInput);
            pinDialog.setOnDismissListener(new PinDismissListener(this));
            pinDialog.setCancelable(false);
            pinDialog.setOnKeyListener(new PinKeyDialogListener(this));
            pinDialog.show();

            // pinInput.b() is called only once the dialog is shown.
            pinInput.b();

            // ダイアログを横幅いっぱい、高さは内容に合わせる
            WindowManager.LayoutParams lp = pinDialog.getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pinDialog.getWindow().setAttributes(lp);

            // The task reports to PinTaskCallback, which holds this fragment; the task reference
            // is cleared in onDestroy.
            pinTask = new PinLoadTask(new PinTaskCallback(this));
            pinTask.execute();
        }
    }

    /**
     * PIN の形式が正しいかを確認します。
     * @param pin 入力されたPIN。
     */
    private PinValidation parsePin(String pin) {
        // Checks run in order: empty, then length, then numeric. For example null or "" gives
        // NoInput, "123" gives InvalidLength, "12a4" has four characters but makes Integer.valueOf
        // throw so gives NotNumber, and "0042" gives Ok. Integer.valueOf also accepts a leading
        // sign, so "-123" comes out as Ok.
        PinValidation result;

        if (TextUtils.isEmpty(pin)) {
            result = PinValidation.NoInput;

        } else if (pin.length() != pinLength) {
            result = PinValidation.InvalidLength;

        } else {
            try {
                Integer.valueOf(pin);
                result = PinValidation.Ok;
            } catch (NumberFormatException e) {
                result = PinValidation.NotNumber;
            }
        }

        return result;
    }

    /**
     * 接続結果を通知して終了します。
     */
    private void finishWithResult(ConnectionResult result) {
        Intent intent = new Intent(actionFinish);
        intent.putExtra(keyInitializeResult, result);

        // The result goes to resultNotifier with the record, which is null on the early-failure
        // path, on every call, even one that finishWithIntent then drops as a duplicate.
        resultNotifier.a(result, deviceRecord);

        finishWithIntent(intent);
    }

    final void cancel() {
        Intent intent = new Intent(actionFinish);
        // A cancel broadcast carries only keyCanceled and no result extra, so finishWithIntent
        // reads a null result and takes its broadcast branch.
        intent.putExtra(keyCanceled, true);

        finishWithIntent(intent);
    }

    /**
     * 接続結果をブロードキャストで返します。
     * 自分自身も閉じます。
     */
    private void finishWithIntent(Intent intent) {
        // Dialogs are dismissed before the finished check, so a duplicate call still closes them.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.dismiss();
        }

        synchronized (lock) {
            if (finished) {
                return;
            }
            finished = true;
        }

        ConnectionResult result = (ConnectionResult) intent.getSerializableExtra(keyInitializeResult);
        // For NEEDS_PIN or UNAUTHORIZED with an attached activity an access error dialog is shown
        // instead; nothing is broadcast and the fragment is not removed here, and what follows is
        // up to AccessDismissListener.
        if (getActivity() != null && result != null && (result == ConnectionResult.NEEDS_PIN || result == ConnectionResult.UNAUTHORIZED)) {
            showAccessError(result);
        } else {
            broadcastManager.sendBroadcast(intent);
            // If the fragment is not added the broadcast still goes out, but there is nothing to
            // remove.
            if (!isAdded()) {
                Logger.debug(TAG, "could not finish because not added");
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void showAccessError(ConnectionResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.IDMR_TEXT_CAUTION_ACCESS_STRING);
        // OK has no listener, so pressing it only dismisses the dialog, which fires
        // AccessDismissListener; setCancelable(false) blocks back-key dismissal.
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new AccessDismissListener(this));
        dialog.show();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();

        // Drops references to the app services, dialogs and task so that listeners outliving the
        // fragment do not keep them reachable through it.
        connectionController = null;
        deviceRecords = null;
        resultNotifier = null;

        broadcastManager = null;

        deviceRecord = null;

        progressDialog = null;
        pinDialog = null;
        pinTask = null;

        finished = null;
    }

    /**
     * Created at construction, so it exists before onCreate attaches it to the progress dialog.
     */
    private final DialogInterface.OnKeyListener keyListener = new PinKeyListener(this);

}
