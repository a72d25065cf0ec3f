/*
 * Shows a login prompt inside a parent settings fragment and leaves it once the user is logged in.
 * The view is inflated in onCreateView and filled by LoginPromptBuilder in onActivityCreated, with
 * text that depends on whether the parent is NgCoreMigrationFragment. On each resume LoginHelper
 * is asked for the login state. If the user is logged in, showSocialSettings swaps in
 * SocialSettingsFragment through a SettingsSocialFragment parent, or finishes the activity under
 * NgCoreMigrationFragment.
 */
package com.draratro.tvsideview.functions.settings.social;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.functions.sns.login.LoginPromptBuilder;
import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.functions.sns.ngcoremigration.NgCoreMigrationFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ActivityUtils;

import android.support.v4.app.FragmentActivity;

public class LoginPromptFragment extends Fragment {

    public static final String REQUEST_LAYOUT_KEY = "login_prompt_req_layout";

    public static final int STATE_IDLE = 0;

    public static final int STATE_ACTIVE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.social_common_login_sequence_layout, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        View rootView = getView();

        // getView is null when no view was created, and then no prompt is built.
        if (rootView != null) {

            LoginPromptBuilder builder = new LoginPromptBuilder(getActivity());

            // A migration parent gets only a message, worded by whether the remote timer is
            // available. Every other parent gets a title and an illustration.
            if (getParentFragment() instanceof NgCoreMigrationFragment) {
                if (ActivityUtils.isRemoteTimerAvailable(getActivity())) {
                    builder.setMessage(com.draratro.beamly.R.string.IDMR_TEXT_MSG_SERVER_LOGOUT_REMOTE_TIMER);
                } else {
                    builder.setMessage(com.draratro.beamly.R.string.IDMR_TEXT_MSG_SERVER_LOGOUT);
                }
            } else {
                // The service name string is formatted into the login title template.
                builder.setTitle(getString(com.draratro.beamly.R.string.IDMR_TEXT_LOGIN_TO_SERVICE, getString(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_SERVICE_CSX_STRING)));

                builder.setImage(com.draratro.beamly.R.drawable.illust_welcome_social_settings)
                    .setImageSize(R.dimen.illust_welcome_social_settings_w, R.dimen.illust_welcome_social_settings_h);
            }

            // bind applies the configured message, title, image and button listener to the
            // inflated root.
            builder.setListener(new LoginButtonListener(this))
                .bind(rootView);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity a = getActivity();

        if (a == null) {
            return;
        }

        LoginHelper lh = new LoginHelper(a);
        // Checked on every resume, so the prompt is replaced whenever the user is found logged in.
        if (lh.isLoggedIn()) {
            showSocialSettings();
        }
    }

    final void showSocialSettings() {
        Activity a = getActivity();
        if (a == null)
            return;

        SocialSettingsFragment newFragment = new SocialSettingsFragment();

        Fragment parent = getParentFragment();

        // With any other parent nothing happens, and the prompt stays.
        if (parent instanceof SettingsSocialFragment) {
            ((SettingsSocialFragment) parent).showChildFragment(newFragment);
        } else if (parent instanceof NgCoreMigrationFragment) {
            a.finish();
        }

    }

}
