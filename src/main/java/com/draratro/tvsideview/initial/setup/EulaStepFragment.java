/*
 * Setup step that shows the EULA with Accept and Do-not-accept labels and hides the host's Next
 * button. It counts as required until the acceptance flag is set in `AppSettings`, which
 * `onAccepted` writes. Declining is passed to `GeneralSettings`, and a decline request does
 * nothing here.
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

public class EulaStepFragment extends StepFragment implements BackPressListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Next is hidden, so the step can end only through accepting or declining.
        if (getActivity() instanceof InitialSetupActivity) {
            ((InitialSetupActivity) getActivity()).setNextButtonVisible(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Overrides the base `onCreateView`, so the EULA view is returned directly with no shared
        // wrapper layout.
        setTitle(R.string.IDMR_TEXT_EULA_STRING);

        setPositiveLabel(R.string.IDMR_TEXT_COMMON_ACCEPT);
        setNegativeLabel(R.string.IDMR_TEXT_COMMON_DO_NOTACCEPT);

        return GeneralSettings.createEulaView(getActivity(), this);
    }

    @Override
    public boolean isRequired(TvSideView app) {
        // `app` and its settings are dereferenced without a check, so they must be non-null.
        if (!app.getAppSettings().isEulaAccepted()) {
            return true;
        }
        return false;
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_eula";
    }

    @Override
    protected void onAccepted() {
        if (getActivity() != null && getActivity().getApplication() != null) {
            AppSettings appSettings = ((TvSideView) getActivity().getApplication()).getAppSettings();
            if (appSettings != null) {
                appSettings.setEulaAccepted(true);
            }
        }
    }

    /**
     * True makes `advanceStep` a no-op for this step.
     */
    @Override
    protected boolean canSkip() {
        return true;
    }

    /**
     * Left empty, so a decline request never reaches `onDeclined` through the base default.
     */
    @Override
    protected void onDeclineRequested() {
    }

    /**
     * Finishes the host activity, ending the whole setup flow.
     */
    @Override
    public void closeSetup() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void onDeclined() {
        GeneralSettings.onAgreementDeclined(getActivity());
    }

}
