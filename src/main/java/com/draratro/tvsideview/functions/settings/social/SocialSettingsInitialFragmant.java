/*
 * Decides what the social settings area shows. When the arguments flag a network failure, it shows
 * the error view without further checks. Otherwise a logged-in account with a connection leads to
 * SocialSettingsFragment, a logged-in account without a connection to the error view, and no
 * account to LoginPromptFragment. Tapping the error view retries through RetryClickListener. The
 * hand-off goes through a SettingsSocialFragment or NgCoreMigrationFragment parent; with any other
 * parent the spinner keeps showing.
 */
package com.draratro.tvsideview.functions.settings.social;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.draratro.tvsideview.functions.sns.login.LoginHelper;
import com.draratro.tvsideview.functions.sns.ngcoremigration.NgCoreMigrationFragment;
import com.draratro.tvsideview.phone.R;

/**
 * ログイン状態により遷移先が変化する。未ログイン時はログイン促進画面、ログイン済みの場合は設定画面を表示する
 */
public class SocialSettingsInitialFragmant extends Fragment {

    // 異常系である旨を告げるための引数
    public static final String networkUnavailableKey = "network_unavailable";

    // 初期設定中である旨を告げるための引数
    public static final String inInitialSetupKey = "in_initial_setup";

    private ProgressBar progressBar;
    private View errorView;

    private Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached once per view creation; may be null, which the readers below treat as false.
        arguments = getArguments();
        View rootView = inflater.inflate(R.layout.social_settings_init, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        errorView = rootView.findViewById(R.id.networkError);
        // Hidden rather than gone, so it keeps its place in the layout until an error shows it.
        errorView.setVisibility(View.INVISIBLE);
        errorView.setOnClickListener(new RetryClickListener(this));

        if (hasNetworkUnavailableArg()) {
            // NW異常のシナリオは条件を満たしていても再チェックしない
            showNetworkError();
        } else {
            // ログイン状態により遷移先が変化する
            checkLoginAndNavigate();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        progressBar = null;
        errorView = null;
        super.onDestroyView();
    }

    final void checkLoginAndNavigate() {
        // Touches both views directly, so it must run between onCreateView and onDestroyView.
        showLoading();

        LoginHelper loginManager = new LoginHelper(getActivity());
        if (loginManager.hasLoggedInAccount()) {
            if (isNetworkConnected()) {
                showSocialSettings();
            } else {
                showNetworkError();
            }
        } else {
            // ログイン促進画面
            showLoginPrompt();
        }
    }

    private void showSocialSettings() {
        Fragment fragment = new SocialSettingsFragment();
        showInParentFragment(fragment);
    }

    private void showLoginPrompt() {
        Fragment fragment = new LoginPromptFragment();
        Bundle args = new Bundle();
        if(isInitialSetup()){
            // Layout 0 is requested during initial setup and 1 otherwise; LoginPromptFragment
            // reads it under this key.
            args.putInt("login_prompt_req_layout", 0);
        }else{
            args.putInt("login_prompt_req_layout", 1);
        }
        fragment.setArguments(args);
        showInParentFragment(fragment);
    }

    private void showInParentFragment(Fragment fragment) {
        // The spinner stays visible while the parent replaces this fragment; the null check covers
        // a call after the view is destroyed.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (getParentFragment() instanceof SettingsSocialFragment) {
            ((SettingsSocialFragment) getParentFragment()).showChildFragment(fragment);
        } else if (getParentFragment() instanceof NgCoreMigrationFragment) {
            ((NgCoreMigrationFragment) getParentFragment()).showChildFragment(fragment);
        }
    }

    final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.INVISIBLE);
    }

    private void showNetworkError() {
        progressBar.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    private boolean hasNetworkUnavailableArg() {
        // False when there are no arguments or the key is absent.
        return arguments != null ? arguments.getBoolean(networkUnavailableKey, false) : false;
    }

    /**
     * 初期設定中かどうか
     */
    private boolean isInitialSetup() {
        return arguments != null ? arguments.getBoolean(inInitialSetupKey, false) : false;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // Returns false when no active network exists (null) or the active network is not
        // connected.
        return info != null && info.isConnected();
    }

}
