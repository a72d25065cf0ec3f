/*
 * Runs the first setup step, where the user picks a country and agrees to the terms before setup
 * continues. onCreateView builds the country spinner and the legal text, and setupLinks rebuilds
 * that text on each selection change: Japan gets two links and no checkbox, other countries get
 * one link plus a required agreement box. A handler loop driven by flipTask cycles two
 * ViewAnimators while the chosen country is supported; onStart starts it and onStop cancels it.
 * Network state and EULA/privacy load results, received through a local broadcast registered in
 * onCreate, gate the checkbox and next button, and onNextClicked saves the country and records
 * acceptance.
 */
package app.setup.steps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.policy.PolicyConfig;
import app.setup.StepFragment;
import channelsettings.ChannelRegionUtils;

import com.draratro.tvsideview.EspressoAppManager;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.backgroundtasks.EulaPpDialogFragment;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.general.AboutSettingsUtils;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ScreenUtil;
import com.draratro.util.Strings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

// 설정 시작 시 국가 선택과 약관 동의를 진행하는 Step Fragment
public class CountryStepFragment extends StepFragment {

    private static final String TAG = "c";

    private ViewAnimator mainAnimator;
    private ViewAnimator topAnimator;
    private Spinner countrySpinner;
    private AppCompatCheckBox agreeCheckBox;
    /**
     * Holds the selected Locale's toString form, or the default locale's country before any
     * selection is seen; isJapanSelected and isSupportedCountry accept both forms.
     */
    private String countryCode;
    private Handler handler;
    /**
     * True while the flip loop may run; cleared once an unsupported country has frozen the
     * animators, so that freeze happens only once until a supported country re-arms it.
     */
    private boolean animationEnabled = true;
    /**
     * Display durations in milliseconds for the flip loop, read from integer resources in
     * onCreateView; getDelayForFlip picks one of them.
     */
    private int longDelay;
    private int shortDelay;
    private static boolean isPhoneLandscape;
    /**
     * Load results for the terms and the privacy policy as reported by eulaReceiver; they start
     * true, so the next button is disabled only after a reported failure.
     */
    private boolean eulaLoaded = true;
    private boolean ppLoaded = true;

    /**
     * Missing extras count as a successful load, and a missing flag is read as value 0 through
     * getFlag. This receiver only ever disables the next button; updateAgreeState re-enables it
     * when the network is connected.
     */
    private BroadcastReceiver eulaReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean loadResult = intent.getBooleanExtra("key_eula_pp_load_result", true);
            EulaPpDialogFragment.EulaPpFlag flag = EulaPpDialogFragment.EulaPpFlag.getFlag(intent.getIntExtra("key_eula_pp_flag", 0));
            switch (flag) {
                case EULA:
                    eulaLoaded = loadResult;
                    break;
                case PP:
                    ppLoaded = loadResult;
                    break;
            }
            // 약관 또는 개인정보정책 로드에 실패하면 다음 버튼 비활성화
            if (!eulaLoaded || !ppLoaded) {
                disableNextButton();
            }
        }
    };

    /**
     * Advances the animators one child and reschedules itself, so once posted it keeps cycling
     * until stopFlipping or updateFlipState removes it. Removing pending copies before reposting
     * keeps at most one in the handler queue.
     */
    private final Runnable flipTask = new Runnable() {
        @Override
        public void run() {
            if (topAnimator != null) {
                // On a phone in landscape the icon area is hidden instead of flipped, so only the
                // text area cycles.
                if (isPhoneLandscape) {
                    topAnimator.setVisibility(View.GONE);
                } else {
                    topAnimator.showNext();
                }
            }
            mainAnimator.showNext();
            handler.removeCallbacks(flipTask);
            handler.postDelayed(flipTask, getDelayForFlip());
        }
    };

    @Override
    public boolean usesMainLayout() {
        return true;
    }

    /* 현재 Step Fragment 의 고유 식별자 */
    @Override
    public String getStepId() {
        return "step_fragment_id_country";
    }

    /* Step Fragment 에서 사용할 강조 색상 */
    @Override
    public int getAccentColor() {
        return ContextCompat.getColor(getActivity(), R.color.settings_accent_color);
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.INITIAL_WELCOME;
    }

    /* 해당 단계가 실제로 표시되어야 하는지 여부 역할: 이미 약관 수락한 사용자는 국가 선택 단계를 건너뜀 */
    @Override
    public boolean isAvailableFor(Activity activity) {
        // 이미 약관 수락한 사용자는 국가 선택 단계를 건너뜀
        TvSideView app = (TvSideView) activity.getApplication();

        // Reads the stored acceptance flag, which onNextClicked sets; until it is set the step is
        // offered every time.
        return needsTermsAcceptance(app);
    }

    /* 
       현재 Step Fragment View 가 생성될 때 호출
       여기서 보여줘야 하는 View 구성
       국가 선택 Spinner 설정
       이용약관/개인정보정책 링크 설정
       동의 체크박스 초기화
       역할: View 생성, UI 설정, 초기 상태 구성
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks channel data as dirty with no selection, using commit() so the write finishes
        // before the view is built; this runs on every view creation, including a return to this
        // step.
        PreferenceHolder.getDefaultPreferences().edit().putBoolean("channels_dirty", true).putBoolean("channels_selected", false).commit();

        handler = new Handler();
        //크로스페이드용 유지 시간 설정
        longDelay = getResources().getInteger(R.integer.initialsetup_welcome_crossfade_duration_long);
        shortDelay = getResources().getInteger(R.integer.initialsetup_welcome_crossfade_duration_short);
        View view = inflater.inflate(R.layout.fragment_initialsetup_welcome, container, false);
        topAnimator = (ViewAnimator) view.findViewById(R.id.welcome_dynamic_icon_area);
        mainAnimator = (ViewAnimator) view.findViewById(R.id.welcome_text_area);
        ((TextView) view.findViewById(R.id.initialsetup_welcome_category_text_button_device)).setText(R.string.IDMR_TEXT_SEND_TO_TV_LBL);
        ((TextView) view.findViewById(R.id.initialsetup_welcome_category_text_button_remote)).setText(R.string.IDMR_TEXT_VIRTUAL_REMOTE_LBL);
        ((TextView) view.findViewById(R.id.initialsetup_welcome_category_text_button_recording)).setText(R.string.IDMR_BUTTON_RECORDING_LBL);
        TextView eulaLabel = (TextView) view.findViewById(R.id.eulaText);
        agreeCheckBox = (AppCompatCheckBox) view.findViewById(R.id.agreeCheckBox);
        // Starts with the white tint; updateAgreeState in onResume then sets the tint that matches
        // the network state.
        resetCheckedTint();
        // On first creation countrySpinner is not yet assigned and countryCode is null, so this
        // pass builds the non-Japan text with a null country code in its spans; the selection
        // callback rebuilds it.
        setupLinks(eulaLabel);
        ((TextView) view.findViewById(R.id.countryNotice)).setText(R.string.IDMR_TEXT_INITIAL_WELCOME_COUNTRY_LBL);
        countrySpinner = (Spinner) view.findViewById(R.id.countrySpinner);
        ArrayList<Locale> countryLocales = ChannelRegionUtils.loadCountryLocales(getActivity());
        countrySpinner.setAdapter(new ChannelRegionUtils.CountryDropdownAdapter(getActivity(), countryLocales));
        // The initial selection comes from ChannelRegionUtils.findDefaultCountryIndex over the
        // loaded locales.
        countrySpinner.setSelection(ChannelRegionUtils.findDefaultCountryIndex(countryLocales));
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Stores the Locale's toString form, for example ja_JP, not the lower-case code
                // that getSelectedCountryCode returns.
                countryCode = countrySpinner.getSelectedItem().toString();
                updateFlipState();
                // Any country change clears the agreement, so consent must be given again for the
                // terms built for the new country.
                agreeCheckBox.setChecked(false);
                setupLinks(eulaLabel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setActionBarTitle(null);
        setNextText(R.string.IDSH_BUTTON_WELCOME_SCREEN_START_BTN);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The step runs without an action bar; onDestroyView shows it again.
        if (actionBar != null) {
            actionBar.hide();
        }
        return view;
    }

    /* 화면(View)이 시작될 때 호출 역할: 네트워크 상태 체크, UI 초기화 */
    @Override
    public void onResume() {
        super.onResume();
        // Passing false keeps an existing check mark; only a link click clears it while offline.
        updateAgreeState(false);
    }

    /* View가 완전히 준비되었을 때 호출 역할: 애니메이션 시작, 초기 상태 업데이트 */
    @Override
    public void onStart() {
        super.onStart();
        // Restarts the flip loop that onStop cancelled when the country is supported.
        updateFlipState();
    }

    /* 이 메서드는 Fragment가 사용자 눈에서 사라질 때 자동 호출됩니다. 역할: 애니메이션 중지, 일시 정지된 동작 정리 */
    @Override
    public void onStop() {
        super.onStop();
        stopFlipping();
    }

    /* Fragment 가 소멸될 때 호출 역할: 브로드캐스트 수신기 해제 */
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; both go through the activity's
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.eulaReceiver);
        super.onDestroy();
    }

    /* Fragment와 관련된 View 계층이 화면에서 사라질 때 호출 역할: 액션바 복원 */
    @Override
    public void onDestroyView() {
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
        super.onDestroyView();
    }

    /* Fragment 가 생성 직후에 호출 역할: 브로드캐스트 수신기 등록, 기본 설정 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not only while visible, so load results that
        // arrive while stopped still update the flags.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.eulaReceiver, new IntentFilter("event_eula_pp_load_finished"));
    }

    /* 해당 단계를 완료할 때 호출 역할: 선택한 국가 저장 및 약관 수락 상태 기록 */
    @Override
    public void onNextClicked() {
        // The host calls this before moveToNextStep, so the terms are recorded only when its box
        // check will pass.
        if (getActivity() != null && (isJapanSelected() || agreeCheckBox.isChecked())) {
            TvSideView app = (TvSideView) getActivity().getApplication();
            AppPreferences preferences = app.getPreferences();
            if (preferences != null) {
                // The country is saved before acceptance is stored; if preferences are null,
                // neither happens.
                saveCountry();
                // Japan records both the Japan-specific and the general acceptance; other
                // countries record only the general one.
                if (isJapanSelected()) {
                    preferences.setJapanTermsAccepted(true);
                }
                preferences.setTermsAccepted(true);
                app.onTermsAccepted();
            }
        }
    }

    /* 이전 단계로 돌아갈 때 역할: 특별한 동작 없음 */
    @Override
    public void onBackClicked() {
    }

    /* 국가정책 데이터 유틸 실행 */
    private void saveCountry() {
        String countryCode = getSelectedCountryCode();
        if (countryCode != null) {
            // Example: a selection coded other_country_code on a device whose default locale
            // country is CN is saved as cn.
            if ("other_country_code".equals(countryCode) && Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry())) {
                countryCode = "cn";
            }
            // The country reaches the activity, channel settings and tab list only when the host
            // is InitialSetupActivity; any other host saves nothing.
            if (getActivity() instanceof InitialSetupActivity) {
                InitialSetupActivity activity = (InitialSetupActivity) getActivity();
                if (activity != null) {
                    activity.setCountryCode(countryCode);
                    ChannelsUtils.updateCountry(getActivity(), countryCode);
                    EspressoAppManager.refreshTabList(getActivity(), true);
                }
            }
        }
    }

    // 국가에 따른 이용약관 링크 설정 핵심 로직. 국가가 변경될 때마다 호출됨
    private void setupLinks(TextView textView) {
        int checkMsg1;
        int checkMsg2;
        // -1 means there is no separate privacy link; only the Japan branch sets a real id.
        int privacyLinkResId = -1;
        if (isJapanSelected()) {
            // 일본 선택 시: 포괄동의 체크박스 숨김
            agreeCheckBox.setVisibility(View.GONE);
            // 일본 선택 시: 시작 버튼 텍스트 설정
            setNextText(R.string.IDSH_BUTTON_WELCOME_SCREEN_START_BTN);
            checkMsg1 = R.string.IDMR_TEXT_AGREE_TERMANDPOLICY_LINK_EULA_LBL;
            privacyLinkResId = R.string.IDMR_TEXT_MJ_AGREE_TERMANDPOLICY_LINK_PRIVACY_LBL;
            checkMsg2 = R.string.IDMR_TEXT_MJ_AGREE_TERMANDPOLICY_TYPE1_FMT;
        } else {
            // 다른 국가 선택 시: 포괄동의 체크박스 표시
            agreeCheckBox.setVisibility(View.VISIBLE);
            // 다른 국가 선택 시: 일반 버튼 텍스트 설정
            setNextText(R.string.IDMR_BUTTON_AGREE_AND_START_LBL);
            checkMsg1 = R.string.IDMR_TEXT_AGREE_TERMANDPOLICY_LINK_PRIVACY_LBL;
            checkMsg2 = R.string.IDMR_TEXT_AGREE_TERMANDPOLICY_TYPE3_FMT;
        }
        // The format string gets the first link text as its first argument and the privacy link
        // text, or an empty string, as its second.
        String legalTermsText = getActivity().getString(checkMsg1);
        String legalTermsLinkText = privacyLinkResId != -1 ? getActivity().getString(privacyLinkResId) : "";
        String formattedText = getActivity().getString(checkMsg2, legalTermsText, legalTermsLinkText);
        // indexOf finds the first occurrence of the link text in the formatted sentence, and the
        // spans cover that occurrence.
        int legalLinkStartIndex = formattedText.indexOf(legalTermsText);
        SpannableString legalLinkSpannable = new SpannableString(formattedText);
        // Opening a legal document rechecks the network and, when offline, unchecks the agreement
        // box.
        OnLinkClickListener onLinkClickListener = new OnLinkClickListener() {
            @Override
            public void onClick() {
                updateAgreeState(true);
            }
        };
        if (privacyLinkResId != -1) {
            int startIndex = formattedText.indexOf(legalTermsLinkText);
            // Flag 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either
            // edge does not widen the span.
            legalLinkSpannable.setSpan(new UnderlineSpan(), startIndex, startIndex + legalTermsLinkText.length(), 33);
            // Each span captures the country code when it is built, which is why setupLinks runs
            // again whenever the selection changes.
            legalLinkSpannable.setSpan(new LegalLinkSpan(getActivity(), EulaPpDialogFragment.EulaPpFlag.PP, getSelectedCountryCode(), onLinkClickListener), startIndex, startIndex + legalTermsLinkText.length(), 33);
        }
        legalLinkSpannable.setSpan(new UnderlineSpan(), legalLinkStartIndex, legalLinkStartIndex + legalTermsText.length(), 33);
        legalLinkSpannable.setSpan(new LegalLinkSpan(getActivity(), EulaPpDialogFragment.EulaPpFlag.EULA, getSelectedCountryCode(), onLinkClickListener), legalLinkStartIndex, legalLinkStartIndex + legalTermsText.length(), 33);
        textView.setText(legalLinkSpannable);
        // LinkMovementMethod lets the ClickableSpans receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /* 다음 버튼 클릭 시, 체크박스 체크 필수 */
    @Override
    public void moveToNextStep() {
        if (getActivity() == null) return;
        // Japan has no checkbox and passes without one; elsewhere an unchecked box shows a toast
        // and the step stays.
        if (!isJapanSelected() && !agreeCheckBox.isChecked()) {
            ToastUtil.showToast(getContext(), R.string.IDMR_TEXT_PP_ERR_NOTCHECKED, Toast.LENGTH_SHORT);
            return;
        }
        super.moveToNextStep();
    }

    /* 선택된 국가의 코드 반환 */
    private String getSelectedCountryCode() {
        if (countrySpinner == null) return null;
        // Returns null before the spinner exists; otherwise the code comes from the selected
        // Locale via ChannelRegionUtils.getCountryCodeLower.
        return ChannelRegionUtils.getCountryCodeLower((Locale) countrySpinner.getSelectedItem());
    }

    /* 지원되는 국가인지 확인 */
    private boolean isSupportedCountry(String countryCode) {
        if (countryCode == null) return false;
        // Underscores are removed before Strings.toLowerCaseEngCheck, so ja_JP is looked up as the
        // single token built from jaJP, while a bare JP stays as it is.
        countryCode = countryCode.replace("_", "");
        countryCode = Strings.toLowerCaseEngCheck(countryCode);
        return PolicyConfig.getInstance().isCountryAvailable(countryCode);
    }

    /* 국가 지원 여부와 화면 방향에 따른 콘텐츠 전환 처리 */
    private void updateFlipState() {
        if (countryCode == null) {
            // Before any spinner selection, the default locale's country code, such as JP, is
            // used.
            countryCode = Locale.getDefault().getCountry();
        }
        // The value is recomputed on every call into a static field.
        isPhoneLandscape = ScreenUtil.isPhoneScreen(getActivity()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Supported: restart the loop after the long delay and re-arm the freeze for a later
        // unsupported pick.
        if (isSupportedCountry(countryCode)) {
            handler.removeCallbacks(flipTask);
            handler.postDelayed(flipTask, longDelay);
            animationEnabled = true;
            return;
        }
        // Unsupported: cancel the loop and show child 5 of each animator; animationEnabled stops
        // this jump from repeating on later calls.
        if (animationEnabled) {
            handler.removeCallbacks(flipTask);
            if (topAnimator != null) {
                if (isPhoneLandscape) {
                    topAnimator.setVisibility(View.GONE);
                } else {
                    topAnimator.setDisplayedChild(5);
                }
            }
            mainAnimator.setDisplayedChild(5);
            animationEnabled = false;
        }
    }

    private void stopFlipping() {
        handler.removeCallbacks(flipTask);
    }

    /* 다음 전환 간격 계산 역할: 현재 표시되는 슬라이드에 따라 적절한 지속 시간 반환 */
    private int getDelayForFlip() {
        // Runs after showNext, so it sees the newly shown child: an even index gives the long
        // delay and an odd one the short. Example: child 0 gives (0+1)%2 = 1, long; child 3 gives
        // 4%2 = 0, short.
        return (((mainAnimator.getDisplayedChild() + 1) % 2) > 0) ? longDelay : shortDelay;
    }

    /* 네트워크 상태에 따라 동의 체크박스와 다음 버튼 상태 갱신 */
    private void updateAgreeState(boolean uncheckWhenOffline) {
        // Online: enable the box with the body text color and white tint, and enable next.
        if (NetworkUtil.isConnected(getActivity())) {
            agreeCheckBox.setEnabled(true);
            agreeCheckBox.setTextColor(getResources().getColor(R.color.setup_text_body, null));
            resetCheckedTint();
            enableNextButton();
            return;
        }
        // Offline: optionally uncheck, then disable the box, recolor and tint it, disable next and
        // show a long toast.
        if (uncheckWhenOffline) {
            agreeCheckBox.setChecked(false);
        }
        agreeCheckBox.setEnabled(false);
        agreeCheckBox.setTextColor(getResources().getColor(R.color.button_bg_on, null));
        applyCheckedTint();
        disableNextButton();
        ToastUtil.showToast(getActivity(), R.string.IDMR_TEXT_CANNOT_CONNECT_TO_SERVER, Toast.LENGTH_LONG);
    }

    /* 비활성 상태의 체크박스 색상 적용 */
    private void applyCheckedTint() {
        int primaryColor = getResources().getColor(R.color.button_bg_on, null);

        // The checked and default states get the same color, so the box looks the same whether
        // checked or not.
        ColorStateList tint = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        primaryColor,
                        primaryColor
                }
        );

        CompoundButtonCompat.setButtonTintList(agreeCheckBox, tint);
    }

    /* 체크박스 색상 초기화 함수 */
    private void resetCheckedTint() {
        // Opaque white for both states.
        ColorStateList tint = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        0xffffffff,
                        0xffffffff
                }
        );

        CompoundButtonCompat.setButtonTintList(agreeCheckBox, tint);
    }

    // 일본 선택되었는지 리턴
    private boolean isJapanSelected() {
        // Matches when countryCode is a suffix of ja_JP, so both the spinner form ja_JP and the
        // default-locale form JP count as Japan.
        return countryCode != null && Locale.JAPAN.toString().endsWith(countryCode);
    }

    // 약관 수락 필요 여부 판단
    public static boolean needsTermsAcceptance(TvSideViewApplication app) {
        // True until onNextClicked stores acceptance through setTermsAccepted(true).
        return !app.getPreferences().isTermsAccepted();
    }

    // 약관 링크 클릭 시 호출되는 리스너
    public interface OnLinkClickListener {
        void onClick();
    }

    /* 약관/개인정보정책 링크 클릭 처리 Span */
    public static class LegalLinkSpan extends ClickableSpan {
        /**
         * The span is held in the TextView's text; the weak reference stops it from keeping the
         * activity reachable.
         */
        private WeakReference<FragmentActivity> activityRef; // Fragment 대신 FragmentActivity
        private EulaPpDialogFragment.EulaPpFlag flag;
        private String countryCode;
        private OnLinkClickListener listener;

        public LegalLinkSpan(FragmentActivity activity, EulaPpDialogFragment.EulaPpFlag legalTextFlag, String countryCode, OnLinkClickListener listener) {
            this.activityRef = new WeakReference<>(activity);
            this.flag = legalTextFlag;
            this.countryCode = countryCode;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = activityRef.get();
            // If the activity has been collected, the dialog is skipped but the listener still
            // runs.
            if (activity != null) {
                // Opens the terms or privacy document for the flag and country captured at
                // construction.
                AboutSettingsUtils.showEulaPpDialogWithoutConfirm(activity, this.flag, this.countryCode);
            }

            if (listener != null) {
                listener.onClick();
            }
        }
    }
}
