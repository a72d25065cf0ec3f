/*
 * Runs the optional setup step that asks for the user's sex and birth year with two spinners.
 * Choices already stored on InitialSetupActivity are restored when the view is built, so returning
 * to the step keeps them. The progress control is shown only once both spinners are off their
 * no-selection entry, and resetStep copies both values back to the activity and saves them. The
 * step is offered only while setup is incomplete and the region allows profiles.
 */
package com.draratro.tvsideview.initial.setup;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.settings.AppSettings;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.settings.channels.profile.ProfileOptionsUtils;
import com.draratro.tvsideview.functions.settings.channels.profile.ProfileOptionsUtils.ProfileOptionAdapter;
import com.draratro.tvsideview.initial.common.AbstractStepFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ScreenUtil;

public class ProfileStepFragment extends AbstractStepFragment {
    Spinner sexSpinner;
    Spinner birthSpinner;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_settings_fragment, container, false);

        setTitle(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_TITLE_PROFILE_SETTINGS);
        setPrevButtonText(com.draratro.beamly.R.string.IDMR_TEXT_PREV_STRING);
        setNextButtonText(com.draratro.beamly.R.string.IDMR_TEXT_NEXT_STRING);
        // Hidden until updateNextButton, called from onResume, finds both choices made.
        setProgressVisible(false);

        setupSectionHeaders(view);

        sexSpinner = (Spinner)view.findViewById(R.id.select_sex_spinner);
        birthSpinner = (Spinner)view.findViewById(R.id.select_birth_spinner);

        setupSpinners();

        updateImageVisibility(view, getResources().getConfiguration().orientation);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateNextButton();
    }

    private void setupSectionHeaders(final View view) {
        View headerView = view.findViewById(R.id.select_sex_text);
        TextView headerTextView = (TextView)headerView.findViewById(com.draratro.beamly.R.id.section_header_text);
        headerTextView.setText(getString(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_PROFILE_SEX));

        headerView = view.findViewById(R.id.select_birth_text);
        headerTextView = (TextView)headerView.findViewById(com.draratro.beamly.R.id.section_header_text);
        headerTextView.setText(getString(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_PROFILE_BIRTHYEAR));

        headerTextView = (TextView)view.findViewById(R.id.profile_settings_description);
        headerTextView.setText(getString(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_MSG_PROFILE_SETTINGS));
    }

    /**
     * Requires the host to be InitialSetupActivity, since the cast would otherwise throw. An empty
     * stored value selects the adapter's no-selection entry; passing false to setSelection skips
     * the selection animation.
     */
    private void setupSpinners() {
        final InitialSetupActivity activity = (InitialSetupActivity)getActivity();

        ProfileOptionAdapter sexAdapter = new ProfileOptionAdapter(getContext(), ProfileOptionsUtils.getSexOptions(getContext(), true));
        sexSpinner.setAdapter(sexAdapter);

        String sexProfile = activity.getSexProfile();
        if (TextUtils.isEmpty(sexProfile)) {
            sexSpinner.setSelection(sexAdapter.getNoSelectionPosition(), false);
        } else {
            sexSpinner.setSelection(sexAdapter.getPosition(sexProfile), false);
        }

        sexSpinner.setOnItemSelectedListener(new SexSelectionListener(this, activity));

        ProfileOptionAdapter birthAdapter = new ProfileOptionAdapter(getContext(), ProfileOptionsUtils.getBirthYearOptions(getContext(), true));
        birthSpinner.setAdapter(birthAdapter);

        String birthProfile = activity.getBirthProfile();
        if (TextUtils.isEmpty(birthProfile)) {
            birthSpinner.setSelection(birthAdapter.getNoSelectionPosition(), false);
        } else {
            birthSpinner.setSelection(birthAdapter.getPosition(birthProfile), false);
        }

        birthSpinner.setOnItemSelectedListener(new BirthSelectionListener(this, activity));
    }

    /**
     * True only when both spinners differ from their adapters' no-selection positions; for
     * example, a chosen sex with an unset birth year keeps the progress control hidden.
     */
    public void updateNextButton() {
        boolean isEnabled = sexSpinner.getSelectedItemPosition() != ((ProfileOptionAdapter) sexSpinner.getAdapter()).getNoSelectionPosition() &&
                birthSpinner.getSelectedItemPosition() != ((ProfileOptionAdapter) birthSpinner.getAdapter()).getNoSelectionPosition();
        setProgressVisible(isEnabled);
    }

    @Override
    protected ScreenID getScreenId() {
        return ScreenID.INITIAL_PROFILE;
    }

    /**
     * The selected items are cast to String, so both adapters must hold String items. The values
     * go to the activity for later restore and to ProfileOptionsUtils for saving.
     */
    @Override
    protected void resetStep() {
        InitialSetupActivity activity = (InitialSetupActivity)getActivity();

        String sexProfileValue = (String)sexSpinner.getSelectedItem();
        String birthProfileValue = (String)birthSpinner.getSelectedItem();

        activity.setSexProfile(sexProfileValue);
        activity.setBirthProfile(birthProfileValue);

        ProfileOptionsUtils.saveProfile(getContext(), sexProfileValue, birthProfileValue);
    }

    @Override
    protected void onStepNext() {
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_profile";
    }

    @Override
    public boolean isAvailable(TvSideView tvSideView) {
        final TvSideViewApplication app = (TvSideViewApplication)tvSideView;

        return isStepAvailable(app);
    }

    /**
     * Setup completion is checked first, so a finished setup hides the step even where the region
     * supports profiles.
     */
    public static boolean isStepAvailable(final TvSideViewApplication app) {
        final AppSettings appSettings = app.getSettings();

        if (appSettings.isSetupCompleted()) {
            return false;
        }

        return RegionUtils.isProfileAvailable();
    }

    /**
     * The image is hidden only on a phone screen in landscape and shown in every other case.
     */
    private void updateImageVisibility(final View layout, final int orientation) {
        final ImageView imageView = (ImageView) layout.findViewById(R.id.profile_settings_image);
        if (ScreenUtil.isPhoneScreen(getContext()) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View view = getView();
        // Uses the new configuration's orientation, because the current resources may not reflect
        // the change yet.
        updateImageVisibility(view, newConfig.orientation);
    }
}
