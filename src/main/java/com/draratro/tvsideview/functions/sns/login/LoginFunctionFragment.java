/*
 * A function screen that asks the user to log in to Facebook before the feed can be shown.
 * setupViews fills the prompt layout with a localized service name and message and wires a
 * LoginListener to this fragment. launchFeedScreen then starts LauncherActivity with the feed
 * function named as the next function.
 */
package com.draratro.tvsideview.functions.sns.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.draratro.tvsideview.common.service.core.SnsProvider;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.phone.R;

public class LoginFunctionFragment extends FunctionFragment
{

    @Override
    protected void setupViews(View view, Bundle savedInstanceState)
    {
        super.setupViews(view, savedInstanceState);

        String service = getActivity().getResources().getString(R.string.IDMR_TEXT_COMMON_SERVICE_FACEBOOK_STRING);
        // The service name is formatted into the login title string, so the prompt names the
        // service being logged in to.
        String serviceName = getActivity().getResources().getString(R.string.IDMR_TEXT_LOGIN_TO_SERVICE, service);

        new LoginPromptBuilder(getActivity()).setService(SnsProvider.FACEBOOK, serviceName)
                .setMessage(R.id.initial_setup_message, R.string.IDMR_TEXT_MSG_LOGIN_FEED)
                .setListener(new LoginListener(this))
                .apply(view);
    }

    @Override
    protected void onViewReady(View view)
    {
        super.onViewReady(view);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.social_login_prompt_full;
    }

    @Override
    protected int getFunctionType()
    {
        return 1;
    }

    @Override
    protected String getFunctionId()
    {
        return "service:sony.com:tvsideview:login";
    }

    final void launchFeedScreen()
    {
        // getActivity returns null once the fragment is detached; in that case no feed screen is
        // started.
        FragmentActivity activity = getActivity();

        if (activity != null)
        {
            Intent intent = new Intent(activity, LauncherActivity.class);
            // Names the feed function with the same id form that getFunctionId uses for this
            // screen.
            intent.putExtra("EXTRA_NEXT_FUNCTION", "service:sony.com:tvsideview:feed");
            startActivity(intent);
        }
    }
}
