/*
 * Dialog that lets the user pick social services to post a like to, using two toggle buttons, plus
 * an ask-every-time checkbox. The EXTRA_FROM argument picks the mode: FROM_PUBLISH_CHOICE adds
 * post and don't-post buttons and enables the post button only while a service is on, while
 * FROM_CONFIRM adds only OK. Saved service states are loaded through SocialPostPreferences with a
 * ServiceStateCallback. On a click the checkbox value is saved, then either the changed selection
 * is posted through SocialPostPreferences behind a loading dialog or the click goes straight to
 * the ResultListener. Button state changes are queued with View.post, so they take effect after
 * the current call returns.
 */
package com.draratro.tvsideview.newsettings.social;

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

import com.draratro.tvsideview.common.social.sns.SnsProvider;
import com.draratro.tvsideview.common.social.sns.api.model.type.SocialServiceType;
import com.draratro.tvsideview.functions.sns.login.SnsLoginChecker;
import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.ImageToggleButton;
import com.draratro.tvsideview.util.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FavoriteSettingDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    static final String TAG = FavoriteSettingDialogFragment.class.getSimpleName();

    public static final String EXTRA_FROM = "from";

    public static final String EXTRA_MESSAGE = "message";

    public static final int FROM_PUBLISH_CHOICE = 1;

    public static final int FROM_CONFIRM = 2;

    SnsLoginChecker socialLoginHelper;

    /**
     * While this is null, updatePostButton and updateServiceButtons return without doing anything.
     */
    Button postButton;

    // ダイアログが表示された時のサービス選択状態(アプリ内で保持しておく)
    Set<SocialServiceType> selectedServices = null;

    // サービス選択状態(ボタン)を保持する
    final Map<SocialServiceType, ImageToggleButton> serviceButtons = new HashMap<SocialServiceType, ImageToggleButton>();

    /**
     * Defaults to publish-choice mode and is overwritten from the arguments in onCreateDialog; a
     * value other than the two constants adds no buttons and keeps both update methods from
     * acting.
     */
    int fromSource = FROM_PUBLISH_CHOICE;

    private ResultListener resultListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        socialLoginHelper = new SnsLoginChecker(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // デフォルトのメッセージリソース
        int messageRes = R.string.IDMR_TEXT_POST_LIKE_MESSAGE_INITIAL;

        // 引数の取得
        Bundle args = getArguments();
        // Without arguments the dialog stays in publish-choice mode with the initial like message.
        if (args != null) {
            fromSource = args.getInt(EXTRA_FROM, FROM_PUBLISH_CHOICE);
            messageRes = args.getInt(EXTRA_MESSAGE, R.string.IDMR_TEXT_POST_LIKE_MESSAGE_INITIAL);
        }

        // ダイアログ生成処理
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.IDMR_TEXT_POST_LIKE);

        // コンテントビューのセットアップ
        View view = createContentView();

        // パーツのセットアップ
        setupCheckBox(view);
        // Both buttons are registered in serviceButtons here; getSelectedServices,
        // getServiceSelection and setServiceState look them up there, so both setups must have run
        // first.
        setupFacebookButton(view);
        setupTwitterButton(view);
        // Sets the message text; in publish-choice mode addPublishButtons may set the same
        // TextView again from the arguments.
        setMessage(view, messageRes);

        // コンテントビューを設定
        builder.setView(view);

        // 背景色を反転させる
        builder.setInverseBackgroundForced(true);

        // In confirm mode only a positive OK button exists, so onClick then only ever sees
        // BUTTON_POSITIVE.
        if (fromSource == FROM_PUBLISH_CHOICE) {
            // SNSへの書き込み意思の確認ダイアログの時は”Post”、キャンセルボタンを追加
            addPublishButtons(builder, view);
        } else if (fromSource == FROM_CONFIRM) {
            // SNSへの書き込み意思の確認ダイアログ以外の時は"OK"ボタンのみ追加
            addOkButton(builder, view);
        }

        // 初期化
        selectedServices = null;

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // After this, refreshServiceStates loads the saved states and updatePostButton(false)
        // runs, which does nothing while postButton is still null.
        dialog.setOnShowListener(new ShowListener(this));

        // 設定済み情報を読み込み
        refreshServiceStates();

        // ボタンのenable/disableを更新
        updatePostButton(false);

        return dialog;
    }

    private View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_post_setting, null);
        return view;
    }

    private void addOkButton(android.app.AlertDialog.Builder builder, View view) {

        // OKボタン
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, this);
    }

    private void addPublishButtons(android.app.AlertDialog.Builder builder, View view) {

        // メッセージのID指定
        Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA_MESSAGE)) {
            int res = args.getInt(EXTRA_MESSAGE);
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(res);
        }

        // 投稿ボタン
        builder.setPositiveButton(R.string.IDMR_TEXT_DO_PUBLISH, this);
        // 投稿しないボタン
        builder.setNegativeButton(R.string.IDMR_TEXT_DONT_PUBLISH, this);
    }

    private void setMessage(View view, int messageRes) {
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(messageRes);
    }

    private void setupCheckBox(View view) {
        CheckBox box = (CheckBox) view.findViewById(R.id.list_item_checkbox);
        box.setText(R.string.IDMR_TEXT_CHECK_EVERY_TIME);
        box.setChecked(SocialPostPreferences.isAlwaysAskEnabled(view.getContext()));
    }

    private void setupFacebookButton(View view) {
        ImageToggleButton button = (ImageToggleButton) view.findViewById(R.id.left_service);
        button.setIconResource(R.drawable.facebook);
        serviceButtons.put(SocialServiceType.FACEBOOK, button);
        // The button must be in serviceButtons before setServiceState, which fetches it from
        // there; null maps to state id 1, which getServiceSelection reads back as undetermined.
        this.setServiceState(SocialServiceType.FACEBOOK, null);
        button.setOnToggleListener(new FacebookToggleListener(this));
    }

    private void setupTwitterButton(View view) {
        ImageToggleButton button = (ImageToggleButton) view.findViewById(R.id.right_service);
        button.setIconResource(R.drawable.twitter);
        serviceButtons.put(SocialServiceType.TWITTER, button);
        this.setServiceState(SocialServiceType.TWITTER, null);
        button.setOnToggleListener(new TwitterToggleListener(this));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The checkbox value is saved first for every button, including a negative press that then
        // posts.
        saveCheckBoxPreference();

        // Declining with the checkbox unchecked posts an empty set whatever the toggles show; for
        // example Facebook on and Twitter off still posts no services.
        if (which == DialogInterface.BUTTON_NEGATIVE && !isCheckBoxChecked()) {
            postServices(which, new HashSet<SocialServiceType>());
            return;
        }

        // 操作前の選択状態と比較
        Set<SocialServiceType> currentServices = getSelectedServices();
        // While selectedServices is null, or the selection is unchanged, nothing is posted and the
        // click is dispatched directly. Example: loaded {FACEBOOK}, the user also turns Twitter
        // on, current becomes {FACEBOOK, TWITTER}, the sets differ and the new set is posted with
        // which handed on.
        if (selectedServices != null && !currentServices.equals(selectedServices)) {
            postServices(which, currentServices);
            return;
        }

        dispatchResult(which);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // The listener hears about the cancel before the base class handles it; a null listener is
        // skipped.
        if (resultListener != null) {
            resultListener.onCancel();
        }

        super.onCancel(dialog);
    }

    /**
     * リザルトリスナーの設定
     *
     * @param resultListener
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private void saveCheckBoxPreference() {
        SocialPostPreferences.setCheckBoxPreference(getActivity(), isCheckBoxChecked());
    }

    private boolean isCheckBoxChecked() {
        // Reads through getDialog(), so the dialog must exist, as it does inside onClick.
        CheckBox box = (CheckBox) getDialog().findViewById(R.id.list_item_checkbox);
        return box.isChecked();
    }

    /**
     * サービスの設定状態を更新する
     */
    private void refreshServiceStates() {
        SocialPostPreferences.loadServiceStates(getActivity(), new ServiceStateCallback(this));
    }

    /**
     * 設定されているサービスそれぞれに、選択されたサービスを投稿する。
     *
     * @param services
     */
    private void postServices(final int which, final Set<SocialServiceType> services) {

        FragmentActivity activity = getActivity();
        // If the activity is gone, nothing is posted, no loading dialog is shown and no result is
        // dispatched.
        if (activity == null) {
            // アクティビティが破棄されている場合は中止する
            return;
        }

        final LoadingDialog progressDialog = new LoadingDialog(activity);
        progressDialog.show();

        // The loading dialog and the pressed button are handed to PostCallback, which receives the
        // outcome of the post.
        SocialPostPreferences.postServices(activity, services, new PostCallback(this, which, progressDialog));
    }

    /**
     * 指定された情報を判定して、適切なリスナーを呼び出す。
     *
     * @param which
     */
    private void dispatchResult(int which) {
        if (resultListener != null) {
            // Only positive and negative are mapped; any other which, or a null listener, produces
            // no callback.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    resultListener.onPositive();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    resultListener.onNegative();
                    break;
            }
        }
    }

    private Set<SocialServiceType> getSelectedServices() {
        Set<SocialServiceType> types = new HashSet<SocialServiceType>();
        // Only these two services are checked, matching the two buttons set up in onCreateDialog.
        SocialServiceType[] allTypes = new SocialServiceType[] { SocialServiceType.FACEBOOK, SocialServiceType.TWITTER };
        for (SocialServiceType each : allTypes) {
            Boolean state = getServiceSelection(each);
            // An undetermined state (null) counts as not selected; for example Facebook at 4 and
            // Twitter at 1 give {FACEBOOK}.
            if (state != null && state) {
                types.add(each);
            }
        }
        return types;
    }

    private Boolean getServiceSelection(SocialServiceType type) {
        ImageToggleButton button = serviceButtons.get(type);
        // Reads the button's current state id, so a change queued by setServiceState shows here
        // only after its runnable has run.
        int stateId = button.getState();

        // 3: オフ、4: オン、それ以外: 未確定
        Boolean state;
        switch (stateId) {
            case 3:
                state = false;
                break;
            case 4:
                state = true;
                break;
            default:
                state = null;
                break;
        }

        return state;
    }

    // 再ログインを依頼する
    private void requestLogin(SnsProvider snsProvider, SocialServiceType type) {
        Dialog dialog = getDialog();
        // Login is started only while the dialog is on screen.
        if (dialog == null || !dialog.isShowing()) {
            // ダイアログが表示されていない場合は実行しない
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // アクティビティが破棄されている場合は中止する
            return;
        }

        // 認証用のアクティビティが終了すると呼び出されるリスナーを設定する。
        SocialLoginActivity.setLoginListener(activity, new LoginCallback(this, snsProvider, type));

        // The listener is registered before login starts, so it is in place when the login
        // activity finishes.
        SocialLoginActivity.login(activity, snsProvider);
    }

    private void updatePostButton(boolean enable) {
        // 投稿の意思確認の際以外は操作しない。
        if (fromSource != FROM_PUBLISH_CHOICE) {
            return;
        }

        if (postButton == null) {
            // ダイアログ自体が表示されていない場合
            return;
        }
        // The enable change is queued on the button with a PostButtonRunnable rather than applied
        // immediately.
        postButton.post(new PostButtonRunnable(this, enable));
    }

    /**
     * サービスボタンの状態に合わせて投稿ボタンを更新する
     */
    final void updateServiceButtons() {
        // 投稿の意思確認の際以外は操作しない。
        if (fromSource != FROM_PUBLISH_CHOICE) {
            return;
        }

        if (postButton == null) {
            // ダイアログ自体が表示されていない場合
            return;
        }

        // 一つでもボタンがonになっている場合は、投稿ボタンを有効化する
        ImageToggleButton faceBook = serviceButtons.get(SocialServiceType.FACEBOOK);
        ImageToggleButton twitter = serviceButtons.get(SocialServiceType.TWITTER);
        // Example: Facebook on and Twitter off enables the post button; both off disables it.
        if (faceBook.isOn() || twitter.isOn()) {
            updatePostButton(true);
        } else {
            updatePostButton(false);
        }
    }

    /**
     * 各サービスのボタンの状態を設定する
     *
     * @param type
     * @param state
     */
    private void setServiceState(SocialServiceType type, Boolean state) {
        ImageToggleButton button = serviceButtons.get(type);
        // Maps null to 1, true to 4 and false to 3, which getServiceSelection reads back as
        // undetermined, on and off.
        final int stateId = state == null ? 1 : state ? 4 : 3;
        // Queued on the button, so getState called right after this may still return the old id.
        button.post(new ServiceStateRunnable(this, button, stateId));
    }
}
