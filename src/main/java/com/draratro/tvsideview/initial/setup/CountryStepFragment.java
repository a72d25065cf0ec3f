/*
 * Runs the first, full-screen step of initial setup, where the user picks a country and agrees to
 * the EULA and privacy policy through links in the welcome text. onCreateView builds the country
 * spinner and the link text, and onStart checks whether the current country is supported and
 * whether the device is online. On a supported country the handler keeps animateRunnable
 * scheduled; otherwise both animators jump once to a fixed child. When the step is finished,
 * resetStep writes the selected country and the acceptance flags to the settings. A
 * local-broadcast receiver is registered in onCreate and unregistered in onDestroy, so the two
 * calls must stay paired.
 */
package com.draratro.tvsideview.initial.setup;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.draratro.tvsideview.SetupFlags;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.AppPrefs;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.account.AccountManager;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.settings.AppSettings;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.backgroundtasks.EulaPpDialogFragment.EulaPpFlag;
import com.draratro.tvsideview.functions.settings.channels.ChannelLocaleUtils;
import com.draratro.tvsideview.functions.settings.channels.ChannelLocaleUtils.CountryAdapter;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.general.AboutSettingsUtils;
import com.draratro.tvsideview.googleanalytics.AnalyticsTracker;
import com.draratro.tvsideview.initial.common.AbstractStepFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.util.ScreenUtil;
import com.draratro.util.Strings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class CountryStepFragment extends AbstractStepFragment {

    /**
     * Set once in onCreate: true only when settings exist and analytics is neither configured nor
     * opted out; resetStep then starts the tracker.
     */
    private boolean analyticsEnabled;
    boolean firstStep = true;
    boolean skippable = true;

    /**
     * Lets the unsupported-country branch of updateCountryView run only once per supported period;
     * it is set back to true each time a supported country schedules the animation.
     */
    private boolean animationPending = true;

    Spinner countrySpinner;

    /**
     * Stays null until something assigns it; updateCountryView then falls back to the device
     * locale's country, for example "DE" for a German locale.
     */
    String countryCode;

    ViewAnimator imageAnimator;

    ViewAnimator textAnimator;

    Handler handler;

    private int imageViewDelay;
    private int emptyViewDelay;
    /**
     * Static, so every instance shares it; it is recomputed on each updateCountryView call from
     * screen type and current orientation.
     */
    static boolean isPhoneLandscape;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings appSettings = ((TvSideView)getActivity().getApplication()).getSettings();
        if(appSettings != null) {
            analyticsEnabled = !appSettings.isAnalyticsConfigured() && !appSettings.isAnalyticsOptedOut();
        }
        // The receiver object already exists here because its field initializer runs when the
        // fragment is constructed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eulaLoadedReceiver, new IntentFilter("event_eula_pp_load_finished"));
    }

    @Override
    protected ScreenID getScreenId() {
        return ScreenID.INITIAL_WELCOME;
    }

    /**
     * フラグメントUIを生成します。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// commit() writes these channel-selection flags synchronously, so every new view of this
    	// step starts with channels marked dirty and nothing selected.
    	AppPrefs.getPreferences().edit().putBoolean("channels_dirty", true).putBoolean("popular_channels_selected", false).putBoolean("channels_selected", false).commit();
        // Created during view creation, so it posts to the thread that builds the UI; onStop and
        // updateCountryView cancel its pending animateRunnable.
        handler = new Handler();
        emptyViewDelay = getResources().getInteger(R.integer.empty_view_delay);
        imageViewDelay = getResources().getInteger(R.integer.image_view_delay);
        View rootView = inflater.inflate(R.layout.initial_setup_intro, container, false);
        imageAnimator = (ViewAnimator) rootView.findViewById(R.id.image_animator);
        textAnimator = (ViewAnimator) rootView.findViewById(R.id.text_animator);
        TextView instructionTextView = (TextView) rootView.findViewById(R.id.initial_welcome_message_1);
        instructionTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_WELCOME_1);
        instructionTextView = (TextView) rootView.findViewById(R.id.initial_welcome_message_2);
        instructionTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_WELCOME_2);
        instructionTextView = (TextView) rootView.findViewById(R.id.initial_welcome_message_3);
        instructionTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_WELCOME_3);

        setupEulaText((TextView) rootView.findViewById(R.id.eula_pp_message));

        instructionTextView = (TextView) rootView.findViewById(R.id.select_country_message);
        instructionTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_SET_COUNTRY_MESSAGE);
        countrySpinner = (Spinner) rootView.findViewById(R.id.select_country_spinner);

        final ArrayList<Locale> countries = ChannelLocaleUtils.getCountryLocales(getActivity());

        CountryAdapter countryAdapter = new ChannelLocaleUtils.CountryAdapter(getActivity(), countries);
        countrySpinner.setAdapter(countryAdapter);
        // The adapter gets the same list that getDefaultCountryIndex searches, so the index it
        // returns is a position in the spinner.
        countrySpinner.setSelection(ChannelLocaleUtils.getDefaultCountryIndex(countries));
        countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this));

        setTitle((String) null);
        setSubtitle(com.draratro.beamly.R.string.IDMR_TEXT_START);
        // The action bar is hidden while this view exists and shown again in onDestroyView.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopHandler();
    }

    @Override
    public void onDestroyView() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(eulaLoadedReceiver);
        super.onDestroy();
    }

    /**
     * The formatted message must contain both terms; indexOf returns -1 for a missing term, and
     * setSpan would then throw for that range. Only the first occurrence of each term becomes a
     * link.
     */
    private void setupEulaText(TextView eulaMessageTextView) {
        String eulaTerms = getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_EULA_STRING);
        String privacyTerms = getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_PRIVACY_POLICY_STRING);
        String eulaMessage = getActivity().getString(com.draratro.beamly.R.string.IDMR_TEXT_MSG_AGREE_AND_START, eulaTerms, privacyTerms);
        int eulaStartIndex = eulaMessage.indexOf(eulaTerms);
        int eulaEndIndex = eulaStartIndex + eulaTerms.length();
        int privacyStartIndex = eulaMessage.indexOf(privacyTerms);
        int privacyEndIndex = privacyStartIndex + privacyTerms.length();

        SpannableString eulaSpannableString = new SpannableString(eulaMessage);

        eulaSpannableString.setSpan(new UnderlineSpan(), privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each range gets its own UnderlineSpan plus a clickable span, so the EULA and privacy
        // links open their own dialog. The country code is read when the span is built, not when
        // it is clicked.
        eulaSpannableString.setSpan(new EulaPpLinkSpan(getActivity(), EulaPpFlag.PP, getSelectedCountry()), privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        eulaSpannableString.setSpan(new UnderlineSpan(), eulaStartIndex, eulaEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        eulaSpannableString.setSpan(new EulaPpLinkSpan(getActivity(), EulaPpFlag.EULA, getSelectedCountry()), eulaStartIndex, eulaEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        eulaMessageTextView.setText(eulaSpannableString);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        eulaMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Holds the activity only weakly, so text kept by the TextView does not keep the activity
     * reachable; a click after the activity is gone does nothing.
     */
    private static class EulaPpLinkSpan extends ClickableSpan {
        private WeakReference<FragmentActivity> activityReference;
        private EulaPpFlag flag;
        private String countryCode;

        EulaPpLinkSpan(FragmentActivity fragmentActivity, EulaPpFlag eulaPpFlag, String country) {
            activityReference = new WeakReference<FragmentActivity>(fragmentActivity);
            flag = eulaPpFlag;
            countryCode = country;
        }

        @Override
        public void onClick(View view) {
            FragmentActivity activity = activityReference.get();
            if (activity != null) {
                AboutSettingsUtils.showEulaPpDialogWithoutConfirm(activity, flag, countryCode);
            }
        }
    }

    @Override
    public boolean isAvailable(TvSideView tvSideView) {
        final TvSideViewApplication app = (TvSideViewApplication)tvSideView;

        return isStepAvailable(app);
    }

    /**
     * The step is offered until settings report setup as completed, whatever the region.
     */
    public static boolean isStepAvailable(final TvSideViewApplication app) {
        final AppSettings appSettings = app.getSettings();
        return !appSettings.isSetupCompleted();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Does nothing unless an activity and settings exist. Otherwise it saves the country first,
     * then sets the three acceptance flags, then notifies the application.
     */
    @Override
    protected void resetStep() {
        if (getActivity() != null) {
            final AppSettings appSettings = ((TvSideView)getActivity().getApplication()).getSettings();
            if (appSettings != null) {
                if (analyticsEnabled) {
                    AnalyticsTracker.init(getActivity().getApplicationContext());
                }
                saveCountry();
                appSettings.setEulaAccepted(true);
                appSettings.setPrivacyPolicyAccepted(true);
                appSettings.setCountrySelected(true);
                ((TvSideView)getActivity().getApplication()).onTermsAccepted();
            }
        }
    }

    @Override
    public void goNext() {
        boolean lastStep = RegionUtils.isLastStep();
        if (lastStep) {
        }
        super.goNext();
    }

    /**
     * Saves only when a country code can be read from the spinner and the host is
     * InitialSetupActivity; the code then goes to the activity, the channel settings and the setup
     * flags.
     */
    private void saveCountry() {
        final String countryCode = getSelectedCountry();
        if (countryCode != null && getActivity() instanceof InitialSetupActivity) {
            InitialSetupActivity activity = (InitialSetupActivity)getActivity();
            if (activity != null) {
                activity.setCountryCode(countryCode);
                ChannelsUtils.setCountry(getActivity(), countryCode);
                SetupFlags.setCountryConfigured(getActivity(), true);
            }

        }
    }

    /**
     * Returns null when the spinner has not been created yet; otherwise it converts the selected
     * Locale with ChannelLocaleUtils.getCountryCode.
     */
    private String getSelectedCountry() {
        String countryCode = null;
        if (countrySpinner != null) {
            Locale locale = (Locale)countrySpinner.getSelectedItem();
            countryCode = ChannelLocaleUtils.getCountryCode(locale);
        }
        return countryCode;
    }

    @Override
    protected void onStepNext() {
    }

    /**
     * 当ステップのIDを返します。<BR>
     * @return ステップID
     */
    @Override
    public String getStepId() {
        return "step_fragment_id_country";
    }

    /**
     * ステップのインデックスを返します。<BR>
     * @return ステップのインデックス
     */
    @Override
    protected int getStepIndex() {
        return 0;
    }

    /**
     * 当ステップの背景色を返します。<BR>
     * @return 背景色
     */
    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(getActivity(), com.draratro.beamly.R.color.ui_common_color_primary);
    }

    private BroadcastReceiver eulaLoadedReceiver = new EulaLoadedReceiver(this);

    /**
     * One shared instance, so removeCallbacks can find and cancel the exact Runnable that was
     * posted.
     */
    final Runnable animateRunnable = new AnimateRunnable(this);

    /**
     * On a supported country, removing before posting keeps at most one animateRunnable pending,
     * and it first runs after emptyViewDelay. On an unsupported country it cancels the animation
     * and shows child 5 on both animators, or hides the image animator on a phone in landscape.
     */
    final void updateCountryView() {

        if (countryCode == null) {
            countryCode = Locale.getDefault().getCountry();
        }

        isPhoneLandscape =
                ScreenUtil.isPhoneScreen(getActivity()) &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isCountrySupported(countryCode)) {
            handler.removeCallbacks(animateRunnable);
            handler.postDelayed(animateRunnable, emptyViewDelay);
            animationPending = true;
        } else {
            if (animationPending) {
                handler.removeCallbacks(animateRunnable);

                if (imageAnimator != null) {
                    if (isPhoneLandscape) {
                        imageAnimator.setVisibility(View.GONE);
                    } else {
                        imageAnimator.setDisplayedChild(5);
                    }
                }
                textAnimator.setDisplayedChild(5);
                animationPending = false;
            }
        }
    }

    /**
     * Returns false for null. Otherwise it removes underscores and normalises case with
     * Strings.toLowerCaseEngCheck before asking AccountManager, so "GB" becomes "gb".
     */
    private boolean isCountrySupported(String countryCode) {
        boolean ret = false;
        if (countryCode != null) {
            countryCode = countryCode.replace("_", "");
            countryCode = Strings.toLowerCaseEngCheck(countryCode);

            AccountManager accountManager = AccountManager.getInstance();
            ret = accountManager.isSupportedCountry(countryCode);
        }

        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The country view is refreshed on every start, because onStop cancels the animation the
        // handler was running.
        updateCountryView();
        checkNetwork();
    }

    private void stopHandler() {
        handler.removeCallbacks(animateRunnable);
    }

    /**
     * An even displayed child gives emptyViewDelay and an odd one gives imageViewDelay: child 0
     * gives (0+1)%2 = 1 and takes emptyViewDelay, child 1 gives 2%2 = 0 and takes imageViewDelay.
     */
    final int getAnimationDelay() {
        return (textAnimator.getDisplayedChild() + 1) % 2 > 0 ? emptyViewDelay : imageViewDelay;
    }

    private void checkNetwork() {
        // When offline, the next step is shown right away with a long toast warning; when online,
        // the small layout is used.
        if (!NetworkUtil.isConnected(getActivity())) {
            showNextStep();
            ToastUtil.showToast(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_NETWORK_STRING, Toast.LENGTH_LONG);
        } else {
            showSmallLayout();
        }
    }
}
