/*
 * Builds the dialog that asks which social services, Facebook and Twitter, a like is posted to,
 * with an "ask every time" checkbox. onCreateDialog reads the mode and message from the arguments,
 * inflates the layout, wires the two toggles and adds buttons for the mode: publish and don't
 * publish for MODE_ASK, only OK for MODE_DIRECT. The positive button is captured when the dialog
 * is shown and, in MODE_ASK, is enabled only while at least one toggle is on. On a click the
 * checkbox state is saved first. Then either a service set goes to
 * FavoritePostSettingUtil.setPostServices behind a progress dialog, or the listener is simply told
 * which button was pressed.
 */
package com.draratro.tvsideview.functions.settings.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.tvsideview.common.sns.api.SnsServiceId;
import com.draratro.tvsideview.common.sns.api.data.model.type.SnsServiceType;
import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.ImageToggleButton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One instance is the click listener for every dialog button, so onClick tells them apart by the
 * which value.
 */
public class FavoriteSettingDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Argument key for a string resource id that is shown as the message.
     */
    public static final String KEY_MESSAGE = "message";
    /**
     * Argument key for the display mode, MODE_ASK or MODE_DIRECT.
     */
    public static final String KEY_FROM = "from";

    /**
     * MODE_ASK shows publish and don't publish buttons and gates the positive button on the
     * toggles; MODE_DIRECT shows only OK.
     */
    public static final int MODE_ASK = 1;
    public static final int MODE_DIRECT = 2;

    /**
     * Built in onCreate from the host activity.
     */
    com.draratro.tvsideview.functions.sns.login.SnsLoginManager loginHelper;
    /**
     * Stays null until the dialog is shown, so updatePostButton and refreshButtonState do nothing
     * before then.
     */
    Button postButton;
    /**
     * Snapshot that onClick compares with the current toggles; while it is null, a click only
     * notifies the listener, except for the negative button with the checkbox cleared.
     */
    Set<SnsServiceType> selectedServices = null;
    /**
     * Filled by setupFacebookToggle and setupTwitterToggle; getServiceState and refreshButtonState
     * look up both keys, so both setups must run first.
     */
    final Map<SnsServiceType, ImageToggleButton> serviceToggles = new HashMap<SnsServiceType, ImageToggleButton>();

    /**
     * Stays MODE_ASK when there are no arguments or no KEY_FROM.
     */
    int fromMode = MODE_ASK;

    static final String TAG = FavoriteSettingDialogFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHelper = new com.draratro.tvsideview.functions.sns.login.SnsLoginManager(this.getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Fallback message when no arguments are supplied.
        int msgId = R.string.IDMR_TEXT_POST_LIKE_MESSAGE_INITIAL;

        Bundle bundle = getArguments();
        if (bundle != null) {
            fromMode = bundle.getInt(KEY_FROM, MODE_ASK);
            msgId = bundle.getInt(KEY_MESSAGE, R.string.IDMR_TEXT_POST_LIKE_MESSAGE_INITIAL);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.IDMR_TEXT_POST_LIKE);

        View contentView = inflateContentView();
        setupCheckBox(contentView);
        setupFacebookToggle(contentView);
        setupTwitterToggle(contentView);
        setMessageText(contentView, msgId);

        builder.setView(contentView);
        builder.setInverseBackgroundForced(true);

        // Any other KEY_FROM value adds no buttons at all, so the dialog can then only be
        // cancelled.
        if (fromMode == MODE_ASK) {
            addPublishButtons(builder, contentView);
        }
        // MODE_DIRECT
        else if (fromMode == MODE_DIRECT) {
            addPositiveButton(builder, contentView);
        }

        // Clears any snapshot left from an earlier dialog built by this fragment.
        selectedServices = null;
        AlertDialog nd = builder.create();
        nd.setCancelable(true);
        nd.setCanceledOnTouchOutside(true);

        nd.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog is shown, which is why it is
                // fetched here and not after create().
                postButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                refreshButtonState();
            }
        });

        // Registers a listener with FavoritePostSettingUtil that is given this fragment.
        registerSettingsListener();

        // 表示時は無効
        updatePostButton(false);

        return nd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs before any branch, so the checkbox choice is stored whichever button was pressed.
        saveEveryTimeSetting();

        // Don't publish with "ask every time" cleared stores an empty set, so posting goes to no
        // service, whatever the toggles show.
        if (which == DialogInterface.BUTTON_NEGATIVE && !isEveryTimeChecked()) {
            // リストにアクセスしないで投稿しない設定にする
            publishToServices(which, new HashSet<SnsServiceType>());
        }
        // 選択されたソーシャル一覧を取得
        else {
            Set<SnsServiceType> selected = getSelectedServices();

            // ダイアログ表示時の状態と比較
            if (selectedServices != null && !selected.equals(selectedServices)) {
                publishToServices(which, selected);
            }

            // 選択が変化していないならボタンの通知のみ
            else {
                // Reached when the selection is unchanged or no snapshot exists.
                handleButtonClick(which);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is optional; with none set, cancelling only closes the dialog.
        if (listener != null) {
            listener.onCanceled();
        }
        super.onCancel(dialog);
    }

    /**
     * このダイアログのイベントを通知するリスナーを設定します。
     */
    public void setListener(FavoriteSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Null until setListener is called; every notification checks it first.
     */
    private FavoriteSettingListener listener = null;

    /**
     * 「毎回確認する」に応じて設定値を保存します。
     */
    private void saveEveryTimeSetting() {
        FavoritePostSettingUtil.setAskEveryTime(getActivity(), isEveryTimeChecked());
    }

    /**
     * 「毎回確認する」のチェック状態を取得します。
     * 
     * @return チェックされているかどうか
     */
    private boolean isEveryTimeChecked() {
        // Reads the checkbox through getDialog(), so it only works while the dialog exists.
        CheckBox everyTime = (CheckBox) getDialog().findViewById(R.id.list_item_checkbox);
        return everyTime.isChecked();
    }

    /**
     * ソーシャルログインの状態変更を受け取るリスナーを登録します。
     */
    private void registerSettingsListener() {
        // リスナー登録
        FavoritePostSettingUtil.registerListener(getActivity(), new PostServiceStateListener(this));
    }

    /**
     * 各サービスに投稿します。
     * 
     * @param which ダイアログのボタン
     * @param list 投稿を許可するサービス（対応するログイン状態）
     */
    private void publishToServices(final int which, final Set<SnsServiceType> list) {
        // With no activity, such as after detach, nothing is published and no progress is shown.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The progress dialog is shown before the call and handed to the callback together
            // with the pressed button.
            final com.draratro.tvsideview.util.dialog.ProgressWaitDialog progress = new com.draratro.tvsideview.util.dialog.ProgressWaitDialog(activity);
            progress.show();
            FavoritePostSettingUtil.setPostServices(activity, list, new PostServicesCallback(this, which, progress));
        }
    }

    private void handleButtonClick(int which) {
        if (listener != null) {
            // Button values other than positive and negative notify nothing.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    listener.onPositive();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    listener.onNegative();
                    break;
            }
        }
    }

    /**
     * チェックの入っている（「○」を表示している）ソーシャルサービスの一覧を取得します。
     * 
     * @return ソーシャルサービスの一覧
     */
    private Set<SnsServiceType> getSelectedServices() {
        Set<SnsServiceType> serviceIds = new HashSet<SnsServiceType>();

        // Only these two services can ever be selected, and they are checked in this fixed order.
        final SnsServiceType[] ids = new SnsServiceType[] {
                SnsServiceType.FACEBOOK,
                SnsServiceType.TWITTER
        };

        for (SnsServiceType id : ids) {
            Boolean state = getServiceState(id);
            // A null state, such as the neutral state 1 set at startup, counts as not selected.
            if (state != null && state) {
                serviceIds.add(id);
            }
        }
        return serviceIds;
    }

    private Boolean getServiceState (SnsServiceType serviceType) {
        Boolean state = null;

        ImageToggleButton toggle = serviceToggles.get(serviceType);
        // The numbers match those written by setServiceToggle: 3 for off, 4 for on.
        switch (toggle.getState()) {
            // off
            case 3:
                state = false;
                break;

            // on
            case 4:
                state = true;
                break;

            default:
                break;
        }

        return state;
    }

    private void loginAndToggle (SnsServiceId serviceId, SnsServiceType serviceType) {

        Dialog dialog = getDialog();
        // Login starts only while the dialog is showing and attached; the callback is registered
        // before startLogin so it is in place for the result.
        if (dialog != null && dialog.isShowing()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                SocialLoginActivity.setLoginListener(activity, new SocialLoginCallback(this, serviceId, serviceType));
                SocialLoginActivity.startLogin(activity, serviceId);
            }
        }
    }

    private void updatePostButton (final boolean enabled) {

        // モード1のときのみ処理する
        if (fromMode == MODE_ASK && postButton != null) {
            // Posted to the button's queue so the change runs on the UI thread.
            postButton.post(new Runnable() {

                @Override
                public void run() {
                    postButton.setEnabled(enabled);
                }
            });
        }
    }

    final void refreshButtonState() {

        // モード1のときのみ処理する
        if (fromMode == MODE_ASK && postButton != null) {

            // 投稿対象が1つもない時だけ投稿ボタンを無効にする
            if (serviceToggles.get(SnsServiceType.FACEBOOK).isOn()
                    || serviceToggles.get(SnsServiceType.TWITTER).isOn()) {
                updatePostButton(true);
            }
            else {
                updatePostButton(false);
            }
        }
    }

    private void setServiceToggle (final SnsServiceType serviceType, Boolean isToggle) {

        final ImageToggleButton toggle = serviceToggles.get(serviceType);

        // 設定なし:null
        // true:on
        // false:off
        final int state;
        // Maps null to 1, true to 4 and false to 3, the values getServiceState reads back.
        if (isToggle == null) {
            state = 1;
        }
        else if (isToggle) {
            state = 4;
        }
        else {
            state = 3;
        }

        // 状態はUIスレッドで設定する
        toggle.post(new Runnable() {

            @Override
            public void run() {
                toggle.setState(state);
            }
        });
    }

    /**
     * コンテンツViewをinflateます。
     * 
     * @return inflateされたView
     */
    private View inflateContentView() {

        // Inflated with no parent because AlertDialog.Builder.setView attaches it later.
        return LayoutInflater.from(getActivity()).inflate(R.layout.favorite_post_setting, null);
    }

    /**
     * OKボタンのみを追加します。モード2用です。
     * 
     * @param builder 追加対象のAlertDialog.Builder
     * @param contentView 未使用
     */
    private void addPositiveButton(AlertDialog.Builder builder, View contentView) {
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, this);
    }

    /**
     * ダイアログに投稿するボタンと投稿しないボタンを追加します。
     * 
     * @param builder 追加対象のAlertDialog.Builder
     * @param contentView contentViewのView
     */
    private void addPublishButtons(AlertDialog.Builder builder, View contentView) {
        Bundle arg = getArguments();
        if (arg != null && arg.containsKey(KEY_MESSAGE)) {
            int msgId = arg.getInt(KEY_MESSAGE);
            final TextView messageText = (TextView) contentView.findViewById(R.id.message);
            messageText.setText(msgId);
        }

        builder.setPositiveButton(R.string.IDMR_TEXT_DO_PUBLISH, this);
        builder.setNegativeButton(R.string.IDMR_TEXT_DONT_PUBLISH, this);
    }

    private void setMessageText(View contentView, int msgId) {
        // メッセージを表示
        final TextView messageText = (TextView) contentView.findViewById(R.id.message);
        messageText.setText(msgId);
    }

    /**
     * 「毎回確認する」のチェックボックスを初期化します。
     * 
     * @param contentView
     */
    private void setupCheckBox(View contentView) {
        // checkboxを表示
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.list_item_checkbox);
        checkBox.setText(R.string.IDMR_TEXT_CHECK_EVERY_TIME);

        // The checkbox starts from the stored "ask every time" setting.
        checkBox.setChecked(FavoritePostSettingUtil.isAskEveryTime(contentView.getContext()));
    }

    private void setupFacebookToggle(View contentView) {
        // Facebook
        final ImageToggleButton leftService = (ImageToggleButton) contentView.findViewById(R.id.left_service);
        leftService.setIcon(R.drawable.facebook);

        serviceToggles.put(SnsServiceType.FACEBOOK, leftService);
        // Starts in the neutral state 1, so the service is not selected until the user changes it.
        setServiceToggle(SnsServiceType.FACEBOOK, null);
        // The listener is given this fragment.
        leftService.setOnCheckedListener(new FacebookCheckedListener(this));
    }

    private void setupTwitterToggle(View contentView) {
        // Twitter
        final ImageToggleButton rightService = (ImageToggleButton) contentView.findViewById(R.id.right_service);
        rightService.setIcon(R.drawable.twitter);

        serviceToggles.put(SnsServiceType.TWITTER, rightService);
        setServiceToggle(SnsServiceType.TWITTER, null);
        rightService.setOnCheckedListener(new TwitterCheckedListener(this));
    }
}
