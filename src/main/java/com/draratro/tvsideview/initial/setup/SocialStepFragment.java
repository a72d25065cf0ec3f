/*
 * Setup step for social settings that hosts SocialSettingsInitialFragmant in the R.id.root
 * container and flags it with "in_initial_setup". Each onResume checks the SNS login and moves on
 * to the next step if the user is already logged in. Activity results are passed to the child, and
 * the child fragment manager field is cleared on detach. The step is shown only when social
 * features are available and either this is an upgrade or a fresh setup without a login.
 */
package com.draratro.tvsideview.initial.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.report.ReportEvent;
import com.draratro.tvsideview.common.AppServices;
import com.draratro.tvsideview.functions.settings.social.SocialSettingsInitialFragmant;
import com.draratro.tvsideview.functions.sns.login.SnsLoginManager;
import com.draratro.tvsideview.initial.common.AbstractStepFragment;
import com.draratro.tvsideview.initial.common.StepHelper;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.SocialUtil;

import java.lang.reflect.Field;

public class SocialStepFragment extends AbstractStepFragment {

    @Override
    public View onCreateStepView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStepTitle(R.string.IDMR_TEXT_SOCIAL_SETTINGS);
        setPrevButtonText(R.string.IDMR_TEXT_PREV_STRING);
        // Starts as Skip, since the step can be left without logging in.
        setNextButtonText(R.string.IDMR_TEXT_SKIP);

        final View v = inflater.inflate(R.layout.social_settings_root, container, false);

        Fragment content = new SocialSettingsInitialFragmant();
        Bundle args = new Bundle();
        // Tells the child that it runs inside the initial setup flow.
        args.putBoolean("in_initial_setup", true);
        content.setArguments(args);
        // commitAllowingStateLoss does not throw if the host state is already saved.
        showChildFragment(content);

        return v;
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_social";
    }

    @Override
    protected void reportStep() {
        StepHelper.reportStep(getActivity(), ReportEvent.INITIAL_SOCIAL);
    }

    @Override
    protected void onStepFinished() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results reach this fragment, so they are passed to the child in R.id.root before the
        // default handling.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.root);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showChildFragment(Fragment child) {
        getChildFragmentManager().beginTransaction().replace(R.id.root, child).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // すでにSNSログインされている場合、次の画面へ遷移する
        SnsLoginManager _loginHelper = new SnsLoginManager(getActivity());
        // Checked on every resume, so returning from a finished login skips ahead.
        if (_loginHelper.isLoggedIn()) {
            goToNextStep();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support Fragment's private child manager field by reflection after
            // detach; a missing field or denied access is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean shouldShow(final TvSideView app) {
        return shouldShowStep((AppServices) app);
    }

    public static boolean shouldShowStep(AppServices app) {
        boolean shouldShowStep = false;

        com.draratro.tvsideview.common.settings.AppSettings service = app.getSettings();
        // Decision: unavailable gives false; an upgrade gives true; otherwise true only when setup
        // is not completed and no SNS login exists.
        if (SocialUtil.isAvailable(app)) {
            if (StepHelper.isUpgrade(service)) {
                shouldShowStep = true;
            } else if (!service.isSetupCompleted() && !new SnsLoginManager(app.getApplicationContext()).isLoggedIn()) {
                shouldShowStep = true;
            }
        }
        return shouldShowStep;
    }

}
