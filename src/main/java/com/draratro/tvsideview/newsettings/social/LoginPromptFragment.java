/*
 * Shows a login prompt inside social_common_login_sequence_layout and, once the user is logged in,
 * replaces itself with SocialSettingsFragment. The prompt's message depends on
 * EpgUtils.isEpgEnabled, and EPG devices also get an illustration; LoginClickListener handles the
 * positive button. onResume checks login state on every resume, so coming back logged in moves
 * straight to the settings screen.
 */
package com.draratro.tvsideview.newsettings.social;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.tvsideview.common.epg.util.EpgUtils;
import com.draratro.tvsideview.functions.sns.login.LoginPromptBuilder;
import com.draratro.tvsideview.functions.sns.login.SnsLoginChecker;
import com.draratro.tvsideview.initial.setup.SocialStepFragment;
import com.draratro.tvsideview.phone.R;

public class LoginPromptFragment extends SherlockFragment {
    public static final String KEY_LAYOUT_REQ = "login_prompt_req_layout";

    public static final int LOGIN_PROMPT_NONE = 0;

    public static final int LOGIN_PROMPT_EPG = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.social_common_login_sequence_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View contentView = getView();

        // The prompt is built only when a content view exists, since show is given that view.
        if (contentView != null) {
            LoginPromptBuilder builder = new LoginPromptBuilder(getActivity());

            int messageId;

            if (EpgUtils.isEpgEnabled(getActivity())) {
                // EPG機能を持っている端末
                messageId =R.string.IDMR_TEXT_CSX_LOGIN_MESSAGE;

                builder.setImageResource(R.drawable.illust_welcome_social_settings)
                        .setImageSize(R.dimen.illust_welcome_social_settings_w, R.dimen.illust_welcome_social_settings_h);
            } else {
                // EPG機能を持っていない端末
                messageId =R.string.IDMR_TEXT_CSX_LOGIN_MESSAGE_NON_EPG;
            }

            // The title is a format string filled with the service name string.
            builder.setTitle(getString(R.string.IDMR_TEXT_LOGIN_TO_SERVICE, getString(R.string.IDMR_TEXT_COMMON_SERVICE_CSX_STRING)))
                    .setMessage(messageId)
                    .setPositiveListener(new LoginClickListener(this))
                    .show(contentView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            boolean isLoggedIn = new SnsLoginChecker(activity).isLoggedIn();
            if (isLoggedIn) {
                // A logged-in user never stays on the prompt; the switch happens on each resume
                // while logged in.
                showSocialSettings();
            }
        }
    }

    final void showSocialSettings() {
        if (getActivity() != null) {
            SocialSettingsFragment fragment = new SocialSettingsFragment();
            // Only these two parent types are handled, so under any other parent nothing happens.
            // NewSettingsSocialFragment replaces its child in R.id.root, and SocialStepFragment
            // receives the fragment through forwardFragment.
            if (getParentFragment() instanceof NewSettingsSocialFragment) {
                ((NewSettingsSocialFragment) getParentFragment()).showChildFragment(fragment);
            } else if (getParentFragment() instanceof SocialStepFragment) {
                ((SocialStepFragment) getParentFragment()).forwardFragment(fragment);
            }
        }
    }
}
