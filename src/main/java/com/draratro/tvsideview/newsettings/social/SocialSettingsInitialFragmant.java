/*
 * Chooses which child screen a social settings container shows. If the arguments flag the network
 * as unavailable, it shows a tappable retry view. Otherwise it checks SNS login: when logged in
 * and connected it forwards to SocialSettingsFragment, when logged in but offline it shows the
 * retry view, and when not logged in it forwards to LoginPromptFragment. Forwarding goes only
 * through a NewSettingsSocialFragment or SocialStepFragment parent.
 */
package com.draratro.tvsideview.newsettings.social;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.tvsideview.functions.sns.login.SnsLoginChecker;
import com.draratro.tvsideview.initial.setup.SocialStepFragment;
import com.draratro.tvsideview.phone.R;

public class SocialSettingsInitialFragmant extends SherlockFragment  {

    /**
     * Boolean argument keys read through getArguments(); an absent bundle or key counts as false.
     */
    public static final String NETWORK_UNAVAILABLE = "network_unavailable";
    public static final String IN_INITIAL_SETUP = "in_initial_setup";

    private ProgressBar progressBar;
    private View networkErrorView;
    private Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        arguments = getArguments();
        View layout = inflater.inflate(R.layout.social_settings_init, container, false);
        progressBar = (ProgressBar)layout.findViewById(R.id.progressBar);
        networkErrorView = layout.findViewById(R.id.networkError);

        // Hidden until a network error is shown; RetryClickListener handles taps on it.
        networkErrorView.setVisibility(View.INVISIBLE);
        networkErrorView.setOnClickListener(new RetryClickListener(this));

        if (isNetworkUnavailable()) {
            showNetworkError();
        } else {
            checkLoginAndProceed();
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        progressBar = null;
        networkErrorView = null;
        super.onDestroyView();
    }

    /**
     * Shows the spinner first, because the chosen branch may keep it visible (forwarding) or swap
     * it for the error view.
     */
    final void checkLoginAndProceed() {
        showLoading();

        SnsLoginChecker loginChecker = new SnsLoginChecker(getActivity());
        boolean hasLinks = loginChecker.isLoggedIn();
        if (hasLinks) {
            if (isNetworkConnected()) {
                showSocialSettings();
            } else {
                showNetworkError();
            }
        } else {
            showLoginPrompt();
        }
    }

    private void showSocialSettings() {
        Fragment frg = new SocialSettingsFragment();
        forwardFragment(frg);
    }

    private void showLoginPrompt() {
        Fragment frg = new LoginPromptFragment();
        Bundle args = new Bundle();
        if (isInitialSetup()) {
            // The prompt's layout selector is 0 during initial setup and 1 otherwise.
            args.putInt("login_prompt_req_layout", 0);
        } else {
            args.putInt("login_prompt_req_layout", 1);
        }
        frg.setArguments(args);
        forwardFragment(frg);
    }

    private void forwardFragment(Fragment f) {
        // Null-checked because onDestroyView clears the field.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (getParentFragment() instanceof NewSettingsSocialFragment) {
            ((NewSettingsSocialFragment)getParentFragment()).showChildFragment(f);
        } else if (getParentFragment() instanceof SocialStepFragment) {
            ((SocialStepFragment)getParentFragment()).showChildFragment(f);
        }
    }

    final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.INVISIBLE);
    }

    private void showNetworkError() {
        progressBar.setVisibility(View.INVISIBLE);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    private boolean isNetworkUnavailable() {
        return (arguments != null && arguments.getBoolean(NETWORK_UNAVAILABLE, false));
    }

    private boolean isInitialSetup() {
        return (arguments != null && arguments.getBoolean(IN_INITIAL_SETUP, false));
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when there is no active network, because getActiveNetworkInfo then returns
        // null.
        return (info != null && info.isConnected());
    }
}
