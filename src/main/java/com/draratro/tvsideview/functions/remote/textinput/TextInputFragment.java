/*
 * Fetches the current text of an input field on a remote device, lets the user edit it, and sends
 * it back. A device uses either a scalar client (getTextForm/setTextForm, answered by
 * TextLoadCallback and TextSendCallback) or a UNR client (requestDeviceInfo/requestSendText,
 * answered by this fragment). Both paths end in onDeviceInfo and onSendTextNotify. Scalar error
 * codes are mapped to StatusCode values. Code 40005 instead reconnects through ScalarConnectFlow
 * and retries after a delay. The flags textReceived, waitingForSetup and fatalError steer
 * loadTextForm and the error dialog's dismissal. The dismissal either closes the screen through
 * CloseListener or finishes the activity.
 */
package com.draratro.tvsideview.functions.remote.textinput;

import app.remote.RemoteLayoutResolver;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.TextFormClient;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.common.unr.cers.ActionType;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.RemoteScreenFragment;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.ViewAlphaUtil;
import app.dialog.VoiceSearchFragment;
import pinentry.DeviceErrorMessages;

/**
 * テキスト入力画面のUIを管理するFragment
 */
@SuppressLint("ValidFragment")
public class TextInputFragment extends RemoteScreenFragment implements MUnrClient.DeviceInfoCallback, MUnrClient.SendTextCallback, VoiceSearchFragment.VoiceResultListener {

    public final String tag = TextInputFragment.class.getSimpleName();

    /**
     * 送信先のテキストフィールドの最大文字数。
     */
    public final int MAX_TEXT_LENGTH = 512;

    /**
     * デバイスのテキスト情報取得完了を記録するフラグ。
     * true : テキスト情報取得済み。
     * false: 未取得。
     */
    public boolean textReceived = false;

    /**
     * 復旧不可能なエラーダイアログ表示後に自動終了するフラグ。
     */
    public boolean fatalError = false;

    /**
     * テキスト取得済みで再開した際にtrueであれば画面を閉じる。
     */
    public boolean waitingForSetup = false;

    /**
     * テキストフィールドをクリアするボタン。
     */
    public ImageView clearIcon;

    /**
     * テキストフィールド。
     */
    public EditText textField;

    /**
     * 送信ボタン。
     */
    public Button sendButton;

    public TextView statusText;

    /**
     * Taken from RemoteManager in onCreate; when it is null, onCreate returns before either client
     * or the handler is set.
     */
    public DeviceRecord device;
    /**
     * Set only for DEDICATED_UNR devices. Its request ids are kept in getRequestId and
     * setRequestId so onPause can cancel them.
     */
    public MUnrClient unrClient;
    //TEXT_FORM取得・送信用のスカラークライアント
    public ScalarClient scalarClient;
    /**
     * Most recent dialog built by showError. It is dismissed in onDestroyView and reset to null
     * when showing it fails.
     */
    public AlertDialog errorDialog;
    /**
     * Created in onCreate. It runs the keyboard poll and the delayed Web API retries.
     */
    public Handler handler;
    /**
     * Replaced on each schedulePoll call, so stopPoll removes only the most recently scheduled
     * poll.
     */
    public Runnable pollRunnable;
    /**
     * Notified by finishWith; stays null when the no-argument constructor is used.
     */
    public CloseListener closeListener;

    @Override
    public int getTabIndex() {
        return R.drawable.text_input_fragment_drawable1;
    }

    /**
     * Selects which scalar call runWebApi repeats after a reconnect.
     */
    public enum WebApi {
        GET_TEXT_FORM,
        SET_TEXT_FORM,
    }

    /**
     * SET_TEXT_FORMとGET_TEXT_FORMの再実行までの待ち時間 (ms)
     */
    public static final long SET_TEXT_DELAY_MS = 2 * 1000;
    public static final long GET_TEXT_DELAY_MS = 2 * 1000;

    /**
     * Delay in milliseconds between attempts to show the soft keyboard.
     */
    public final int pollIntervalMs = 300;

    /**
     * Both ids stay 0 until the first UNR request of their kind is made.
     */
    public int getRequestId = 0;
    public int setRequestId = 0;

    @Override
    public ScreenID getScreenId() {
        return ScreenID.REMOTE_TEXTINPUT;
    }

    @Override
    public RemoteTabLayout.TabType getTabType() {
        return RemoteTabLayout.TabType.TEXT;
    }

    /**
     * The resolver returns 0 when it has no layout for this device, and then the default text
     * input layout is used.
     */
    private int getLayoutId() {
        int id = RemoteLayoutResolver.getRemoteDefaultId(getActivity(), this.device);
        if (id == 0) {
            return R.layout.remote_activity_text_input;
        }
        return id;
    }

    public interface CloseListener {
        void onClose();
    }

    public TextInputFragment() {
    }

    /**
     * Only this constructor supplies a listener. A fragment recreated by the system through the
     * no-argument constructor gets none, which is why the ValidFragment lint check is suppressed.
     */
    public TextInputFragment(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = RemoteManager.getRemoteManager(getActivity()).getDeviceRecord();
        if (device == null) {
            return;
        }

        // DEDICATED_SCALAR gets only a scalar client, DEDICATED_UNR gets both, and every other
        // type gets neither. loadTextForm and sendText check scalarClient first, so a UNR device
        // with a scalar client uses the scalar path.
        try {
            switch (device.getClientType()) {
                case DEDICATED_SCALAR:
                    scalarClient = ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getScalarClient(device.getUuid());
                    break;
                case DEDICATED_UNR:
                    unrClient = ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getUnrClient(device.getUuid());
                    scalarClient = ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getScalarClient(device.getUuid());
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            // クライアントが取得できない場合はそのまま続行する
        } catch (RemoteClientManager.ClientTypeException e2) {
            // クライアントが取得できない場合はそのまま続行する
        }
        handler = new Handler();
        logScreenEvent(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs before bindViews, so on a first creation textField is still null and disableInput
        // has nothing to change.
        waitingForSetup = false;
        disableInput();

        View view = inflater.inflate(getLayoutId(), null);
        // An empty listener makes the root view clickable, so taps on empty areas are consumed
        // instead of reaching views behind it.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping these references means any callback arriving after destruction finds null
        // fields and returns early.
        device = null;
        unrClient = null;
        scalarClient = null;
        textField = null;
        clearIcon = null;
        sendButton = null;
        statusText = null;
        errorDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next view created fetches the device text again instead of reusing old
        // state.
        textReceived = false;
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment runs onResume, which reloads text. Hiding clears both flags first,
        // so the next show fetches again rather than closing or polling.
        if (!hidden) {
            onResume();
        }
        if (hidden) {
            textReceived = false;
            waitingForSetup = false;
            onPause();
        }
    }

    @Override
    public void onPause() {
        hideKeyboard();
        // Cancels both outstanding UNR requests so their callbacks do not update a paused screen.
        if (unrClient != null) {
            unrClient.cancelTask(setRequestId);
            unrClient.cancelTask(getRequestId);
        }
        // Restores an editable field and removes the spinner, because a cancelled request will
        // never hide it.
        if (textField != null) {
            hideProgressBar();
            enableInput();
        }
        stopPoll();
        super.onPause();
    }

    @Override
    public void onResume() {
        loadTextForm();
        super.onResume();
    }

    @Override
    public void onCancelNotify() {
    }

    /**
     * Shared result handler for UNR fetches and, through TextLoadCallback, scalar fetches. On OK
     * it unlocks input, fills the field with the cursor at the end, and shows the keyboard. Any
     * other code opens the error dialog.
     */
    @Override
    public void onDeviceInfo(String text, StatusCode code) {
        hideProgressBar();
        if (StatusCode.OK.equals(code)) {
            if (textField != null) {
                textReceived = true;
                enableInput();
                textField.setText(text);
                CharSequence charSequenceText = textField.getText();
                textField.setSelection(charSequenceText.length());
                tryShowKeyboard();
                return;
            }
            return;
        }
        showError(code);
    }

    @Override
    public void onSendTextNotify(StatusCode code) {
        hideProgressBar();
        // Cleared so the next resume fetches fresh text from the device rather than polling for
        // the keyboard.
        textReceived = false;
        if (getActivity() == null) {
            return;
        }
        if (StatusCode.OK.equals(code)) {
            finishWith(true);
        } else {
            showError(code);
        }
    }

    @Override
    public void onVoiceRecognized(String text) {
        if (text == null) {
            return;
        }
        // A result is applied only when the pending tag is the text-input tag. The tag is reset
        // after every non-null result, so each request is consumed once.
        if ("service:sony.com:tvsideview:textinput".equals(this.voiceInputTag)) {
            setText(text);
        }
        this.voiceInputTag = null;
    }

    /**
     * IME_ACTION_DONE comes from the soft keyboard and IME_NULL from a hardware Enter key.
     * Returning true consumes every editor action, including those that do not submit.
     */
    public final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {
            if (actionID == EditorInfo.IME_ACTION_DONE
                    || actionID == EditorInfo.IME_NULL) {
                submitAndReset();
            }
            return true;
        }
    };

    /**
     * Whatever closes the error dialog, the dismissal runs closeIfFatal, so each error ends by
     * closing the screen or the activity.
     */
    public final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            closeIfFatal();
        }
    };

    public String voiceInputTag = null;

    /**
     * Has three outcomes. Without text it shows progress, clears the field and requests text by
     * scalar, else by UNR. With text and waitingForSetup set, it closes the screen. Otherwise it
     * polls until the keyboard shows. textField must already be bound.
     */
    public final void loadTextForm() {
        if (!textReceived) {
            showProgress();
            clearTextField();
            textField.requestFocus();
            if (scalarClient != null) {
                scalarClient.getApplicationService().getTextForm(new TextLoadCallback());
                return;
            }
            if (unrClient != null) {
                getRequestId = unrClient.requestDeviceInfo(this);
            }
            return;
        }
        if (waitingForSetup) {
            finishWith(true);
            return;
        }
        schedulePoll();
    }

    /**
     * The LengthFilter cuts input at 512 characters. The single-line field with IME_ACTION_DONE
     * routes Enter to editorActionListener. The final disableInput keeps the field locked until
     * onDeviceInfo unlocks it.
     */
    private void bindViews(View root) {
        textReceived = false;
        EditText editText = (EditText) root.findViewById(R.id.remote_text_input);
        this.textField = editText;
        if (editText != null) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
            this.textField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            this.textField.setSingleLine();
            this.textField.setOnEditorActionListener(this.editorActionListener);
        }
        this.clearIcon = (ImageView) root.findViewById(R.id.remote_input_clear_text);
        Button button = (Button) root.findViewById(R.id.button_send_text);
        this.sendButton = button;
        if (button != null) {
            button.setText(R.string.IDMR_TEXT_BUTTON_SEND);
            if (getContext() != null) {
                this.sendButton.setContentDescription(getContext().getString(R.string.send_button_desc));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAndReset();
                }
            });
        }
        this.statusText = (TextView) root.findViewById(R.id.keyboard_status_text);
        disableInput();
    }

    /**
     * Returns false for null and DEDICATED_XSRS devices and defers to isUnrTextInputAvailable for
     * DEDICATED_UNR. Every other client type is treated as supported.
     */
    public static boolean isTextInputSupported(Context context, DeviceRecord device) {
        if (device == null) {
            return false;
        }
        if (device.getClientType() == ClientType.DEDICATED_XSRS) {
            return false;
        }
        if (device.getClientType() == ClientType.DEDICATED_UNR) {
            return isUnrTextInputAvailable(context, device);
        }
        return true;
    }

    public static boolean isUnrTextInputAvailable(Context context, DeviceRecord device) {
        MUnrClient unr;
        boolean supported = false;
        if (context == null || device == null) {
            return false;
        }
        if (device.getClientType() != ClientType.DEDICATED_UNR) {
            return false;
        }
        // STR以外はtrue
        if (device.getDeviceType().getMajorType() != MajorDeviceType.STR) {
            return true;
        }

        RemoteClientManager remoteClientManager = ((TvSideViewApplication) context.getApplicationContext()).getRemoteClientManager();
        if (remoteClientManager == null) {
            return false;
        }
        unr = remoteClientManager.getUnrClient(device.getUuid());
        if (unr == null) {
            return false;
        }
        // An STR device qualifies only when its UNR client reports both GET_TEXT and SEND_TEXT
        // actions.
        supported = unr.isActionSupported(ActionType.GET_TEXT) && unr.isActionSupported(ActionType.SEND_TEXT);
        return supported;
    }

    /**
     * Each run tries the keyboard once and re-posts itself on failure. If showSoftInput keeps
     * returning false, attempts come at 300, 600, 900 ms and so on until one succeeds or stopPoll
     * runs.
     */
    public final void schedulePoll() {
        pollRunnable = new Runnable() {

            @Override
            public void run() {
                if (tryShowKeyboard()) {
                    stopPoll();
                } else {
                    handler.postDelayed(this, pollIntervalMs);
                }
            }
        };
        // キーボード表示条件が満たされるのを待つ。
        handler.postDelayed(pollRunnable, pollIntervalMs);
    }

    public final void submitAndReset() {
        // The text is read in sendText before disableInput runs. The spinner stays until
        // onSendTextNotify or a 40005 retry path hides it.
        sendText();
        disableInput();
        hideKeyboard();
        showProgress();
    }

    public final void sendText() {
        String text;
        if (textField != null) {
            text = textField.getText().toString();
        } else {
            return;
        }
        // The scalar path passes the text into its callback so a reconnect can resend it. The UNR
        // path first cancels any outstanding fetch request.
        if (scalarClient != null) {
            scalarClient.getApplicationService().setTextForm(text, new TextSendCallback(text));
        } else if (unrClient != null) {
            unrClient.cancelTask(getRequestId);
            setRequestId = unrClient.requestSendText(text, this);
        }
    }

    public void setText(String text) {
        if (textField == null) {
            return;
        }
        // Puts the cursor after the new text, the same as onDeviceInfo does.
        textField.setText(text);
        CharSequence charSequenceText = textField.getText();
        textField.setSelection(charSequenceText.length());
    }

    /**
     * 指定したエラーコードに応じたエラーダイアログを表示する。
     *
     * @param code
     */
    public final void showError(StatusCode code) {
        // The generic message covers any code not matched below. fatalError is reset on each call
        // and set only for Forbidden and SsdpError. WiFiError gets its own message only while an
        // activity is attached.
        int resId = R.string.IDSP_1023;
        fatalError = false;
        if (StatusCode.WiFiError.equals(code) && getActivity() != null) {
            resId = R.string.IDMR_ERROR_TEXT_NO_WIFI;
        } else if (StatusCode.NetworkError.equals(code)) {
            resId = R.string.IDMR_ERROR_TEXT_NO_WIFI_DIRECT;
        } else if (StatusCode.Forbidden.equals(code)) {
            // The unsupported message differs depending on whether a scalar client exists.
            resId = scalarClient != null ? R.string.IDMR_ERROR_TEXT_UNSUPPORTED_SCALAR : R.string.IDMR_ERROR_TEXT_UNSUPPORTED;
            fatalError = true;
        } else if (StatusCode.ServerError.equals(code)) {
            resId = R.string.IDMR_ERROR_TEXT_UNSUPPORTED_SCALAR;
        } else if (StatusCode.SsdpError.equals(code)) {
            resId = R.string.IDMR_ERROR_TEXT_UNSUPPORTED_SCALAR;
            fatalError = true;
        } else if (StatusCode.UnavailableError.equals(code) || StatusCode.NotAcceptable.equals(code)) {
            resId = R.string.IDMR_ERROR_TEXT_NO_RESPONSE;
        }

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(resId);
            // A null listener means the button just dismisses the dialog, which still triggers
            // dismissListener.
            builder.setPositiveButton(R.string.IDSC_RETOAD, (DialogInterface.OnClickListener) null);
            errorDialog = builder.create();
            errorDialog.setOnDismissListener(dismissListener);
            try {
                errorDialog.show();
            } catch (WindowManager.BadTokenException e) {
                errorDialog = null;
            }
        }
    }

    /**
     * プログレスウィジェットのビジビリティをon状態にする。<br>
     * 閉じる場合は{@link TextInputFragment#hideProgressBar}を使う。
     */
    public final void showProgress() {
        // Does nothing before the view exists or after it is gone.
        if (getView() == null) {
            return;
        }
        ProgressBar progress = (ProgressBar) getView().findViewById(R.id.remote_progress_bar);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when no activity is attached, so the poll stops instead of retrying forever.
     * Otherwise the result comes from showSoftInput, and restartInput makes the input method
     * re-read the field.
     */
    public final boolean tryShowKeyboard() {
        boolean result = false;
        if (getActivity() == null) {
            return true;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        textField.requestFocusFromTouch();
        result = imm.showSoftInput(textField, 0);
        imm.restartInput(textField);
        return result;
    }

    private void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is cleared before hiding, so the field does not keep focus while the keyboard is
        // gone.
        textField.clearFocus();
        imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
    }

    public final void stopPoll() {
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Keeps the sent string so a 40005 reconnect can resend exactly the same text.
     */
    public class TextSendCallback implements TextFormClient.CompletionCallback {
        public String text;

        public TextSendCallback(String str) {
            text = str;
        }

        @Override
        public void onCompleted() {
            onSendTextNotify(StatusCode.OK);
        }

        @Override
        public void onError(int code) {
            // Code 403 maps to Forbidden and 40002 to SsdpError. Code 40005 reconnects and resends
            // without notifying. Every other code becomes UnavailableError, which shows the
            // no-response message.
            StatusCode result = StatusCode.UnavailableError;
            switch (code) {
                case 403:
                    result = StatusCode.Forbidden;
                    break;
                case 40002:
                    result = StatusCode.SsdpError;
                    break;
                case 40005:
                    hideProgressBar();
                    textReceived = false;
                    initAndRunWebApi(WebApi.SET_TEXT_FORM, text);
                    return;
            }
            onSendTextNotify(result);
        }
    }

    /**
     * Success is passed on as code 0 with the text, and errors as their code with an empty string.
     */
    public class TextLoadCallback implements TextFormClient.TextFormCallback {
        public TextLoadCallback() {
        }

        @Override
        public void onTextForm(String text) {
            handleGetResult(text, 0);
        }

        @Override
        public void onError(int code) {
            handleGetResult("", code);
        }

        /**
         * Code 0 maps to OK, 403 to Forbidden and 40002 to SsdpError. Code 40005 reconnects and
         * fetches again later without calling onDeviceInfo. Any other code becomes
         * UnavailableError.
         */
        public final void handleGetResult(String text, int code) {
            StatusCode result = StatusCode.UnavailableError;
            switch (code) {
                case 0:
                    result = StatusCode.OK;
                    break;
                case 403:
                    result = StatusCode.Forbidden;
                    break;
                case 40002:
                    result = StatusCode.SsdpError;
                    break;
                case 40005:
                    hideProgressBar();
                    initAndRunWebApi(WebApi.GET_TEXT_FORM, null);
                    return;
                default:
                    result = StatusCode.UnavailableError;
                    break;
            }
            onDeviceInfo(text, result);
        }
    }

    /**
     * Alpha 76 of 255 shows the clear icon at about 30 percent opacity, and its click listener is
     * removed. The send button is left as it is.
     */
    public final void disableInput() {
        if (textField != null) {
            textField.setEnabled(false);
            textField.setFocusable(false);
            textField.setFocusableInTouchMode(false);
            textField.clearFocus();
        }
        if (clearIcon != null) {
            ViewAlphaUtil.setImageAlpha(clearIcon, 76);
            clearIcon.setOnClickListener(null);
        }
    }

    /**
     * Restores full opacity and a clear action, and makes the send button visible. Focus is not
     * requested here.
     */
    public final void enableInput() {
        if (textField != null) {
            textField.setEnabled(true);
            textField.setFocusable(true);
            textField.setFocusableInTouchMode(true);
        }
        if (clearIcon != null) {
            ViewAlphaUtil.setImageAlpha(clearIcon, 255);
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (textField != null) {
                        clearTextField();
                    }
                }
            });
        }
        if (sendButton != null) {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    public final void clearTextField() {
        if (textField != null) {
            textField.setText("");
        }
    }

    /**
     * Only notifies closeListener when one was supplied.
     */
    public final void finishWith(boolean result) {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * On a fatal error it finishes the activity and disconnects the scalar client if present,
     * otherwise the UNR client. A non-fatal error just closes this screen. Without an activity
     * nothing happens.
     */
    public final void closeIfFatal() {
        if (getActivity() != null) {
            if (fatalError) {
                getActivity().finish();
                if (scalarClient != null) {
                    scalarClient.disconnect();
                    return;
                } else if (unrClient != null) {
                    unrClient.disconnect();
                    return;
                } else {
                    return;
                }
            }
            finishWith(true);
        }
    }

    public final void hideProgressBar() {
        if (getView() == null) {
            return;
        }
        ProgressBar progress = (ProgressBar) getView().findViewById(R.id.remote_progress_bar);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the device uuid, so device must still be set. SUCCESS repeats the API call, CANCEL
     * gives up quietly, and any other result shows a toast built from the init result.
     */
    public final void initAndRunWebApi(final WebApi api, final String text) {
        ScalarConnectFlow.startWithDialog(getActivity(), device.getUuid(), new ScalarConnectFlow.ResultListener() {
            @Override
            public void onComplete(DeviceInitResult result) {
                switch (result) {
                    case SUCCESS:
                        runWebApi(api, text);
                        return;
                    case CANCEL:
                        return;
                    default:
                        ToastUtil.showToast(getActivity(), DeviceErrorMessages.getInitErrorMessage(getActivity(), result, device), Toast.LENGTH_SHORT);
                        return;
                }
            }
        }, false);
    }

    /**
     * Each retry is posted 2000 ms later and checks scalarClient again when it runs, since
     * onDestroy may have cleared it meanwhile.
     */
    public final void runWebApi(WebApi api, final String text) {
        switch (api) {
            case SET_TEXT_FORM:
                // A SET_TEXT_FORM retry with null text posts nothing.
                if (text != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scalarClient != null) {
                                scalarClient.getApplicationService().setTextForm(text, new TextSendCallback(text));
                            }
                        }
                    }, SET_TEXT_DELAY_MS);
                    return;
                }
                return;
            // The retry creates a new TextLoadCallback, so a second 40005 reconnects again.
            case GET_TEXT_FORM:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scalarClient != null) {
                            scalarClient.getApplicationService().getTextForm(new TextLoadCallback());
                        }
                    }
                }, GET_TEXT_DELAY_MS);
                return;
            default:
                return;
        }
    }
}
