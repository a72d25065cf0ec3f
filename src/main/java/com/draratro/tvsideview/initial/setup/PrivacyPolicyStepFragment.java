/*
 * Setup step that shows the privacy policy with Accept and Do-not-accept labels and hides the
 * host's Next button. It counts as required until the agreed flag is set. Accepting sets both the
 * accepted and agreed flags in `AppSettings`. Declining is passed to `GeneralSettings`, and a
 * decline request does nothing here.
 */
package com.draratro.tvsideview.initial.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.settings.AppSettings;
import com.draratro.tvsideview.initial.common.StepFragment;
import com.draratro.tvsideview.newsettings.general.BackPressListener;
import com.draratro.tvsideview.newsettings.general.GeneralSettings;
import com.draratro.tvsideview.phone.R;

public class PrivacyPolicyStepFragment extends StepFragment implements BackPressListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Next is hidden, so the user must accept or decline to leave this step.
        if (getActivity() instanceof InitialSetupActivity) {
            ((InitialSetupActivity) getActivity()).setNextButtonVisible(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Overrides the base `onCreateView`, so the policy view is returned without the shared
        // wrapper layout.
        setTitle(R.string.IDMR_TEXT_PRIVACY_POLICY_STRING);

        setPositiveLabel(R.string.IDMR_TEXT_COMMON_ACCEPT);
        setNegativeLabel(R.string.IDMR_TEXT_COMMON_DO_NOTACCEPT);

        return GeneralSettings.createPrivacyPolicyView(getActivity(), this);
    }

    @Override
    public boolean isRequired(TvSideView app) {
        // Only the agreed flag decides this. `app` and its settings must be non-null because they
        // are not checked.
        if (!app.getAppSettings().isPrivacyPolicyAgreed()) {
            return true;
        }
        return false;
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_privacypolicy";
    }

    @Override
    protected void onAccepted() {
        if (getActivity() != null && getActivity().getApplication() != null) {
            AppSettings appSettings = ((TvSideView) getActivity().getApplication()).getAppSettings();
            if (appSettings != null) {
                // Both flags are written. `isRequired` reads the agreed one.
                appSettings.setPrivacyPolicyAccepted(true);
                appSettings.setPrivacyPolicyAgreed(true);
            }
        }
    }

    @Override
    protected boolean canSkip() {
        // True makes `advanceStep` a no-op for this step.
        return true;
    }

    /**
     * Left empty, so a decline request does not call `onDeclined` through the base default.
     */
    @Override
    protected void onDeclineRequested() {
    }

    @Override
    public void closeSetup() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Declining is passed to `GeneralSettings` with the host activity.
     */
    @Override
    protected void onDeclined() {
        GeneralSettings.onAgreementDeclined(getActivity());
    }

}
