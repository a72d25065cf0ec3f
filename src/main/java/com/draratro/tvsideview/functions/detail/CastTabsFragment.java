/*
 * A pager-based detail screen for a cast member, loaded as a contributor item. onCreateView reads
 * the id and name, hands them to setDetailContent and builds or rebuilds the CastPagerAdapter.
 * onStart registers a local receiver for cast-image finish broadcasts and starts loading:
 * CastDetailLoadTask runs when no info is held, otherwise an OK result is reported at once. Load
 * results and Facebook login outcomes are posted as messages to CastTabsHandler. A successful
 * result pushes the arguments and info into the adapter and reselects the tab remembered in
 * onPause.
 */
package com.draratro.tvsideview.functions.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.draratro.tvsideview.common.metadata.model.CastDetailInfo;
import com.draratro.tvsideview.common.metadata.model.result.ResultCode;
import com.draratro.tvsideview.common.metadata.service.SnsService;
import com.draratro.tvsideview.common.metadata.service.remote.api.query.ItemType;
import com.draratro.tvsideview.functions.DetailViewPagerBaseFragment;
import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;
import com.draratro.tvsideview.newsettings.social.FavoriteSettingDialogFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ResultMessageUtil;
import com.draratro.tvsideview.util.Toaster;

public class CastTabsFragment extends DetailViewPagerBaseFragment {

    /**
     * CastDetailFragment sends this action and the receiver registered in onStart listens for it;
     * both must use this same string.
     */
    static final String finishLoadCastImageAction = "com.draratro.local.broadcast.action.FINISH_LOAD_CAST_IMAGE";

    /**
     * These message codes are distinct values that CastTabsHandler tells apart; a new code must
     * not reuse one.
     */
    private static final int MSG_SHOW_ERROR = 3;

    private static final int MSG_RELOAD = 4;

    private static final int MSG_LOGIN_SUCCESS = 5;

    private static final int MSG_UPDATE_UI = 6;

    CastPagerAdapter pagerAdapter;

    private String contentId;

    String contentName;

    /**
     * Starts on the second tab. onPause overwrites it with the tab being shown, and a successful
     * load reselects it.
     */
    private int currentTab = 1;

    /**
     * When this is already set, loadCastInfo skips the load task and reports OK straight away.
     */
    CastDetailInfo castInfo;

    private BroadcastReceiver finishLoadReceiver;

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new CastTabsHandler(this);

    @Override
    protected FragmentStatePagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentId = getArguments().getString("cast_detail_id_key");
        contentName = getArguments().getString("cast_detail_name_key");

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        deviceSelector.hide();

        // The content is registered before the pager and adapter are built below.
        requestCastDetail();
        setupPager();

        setPagerAdapter(pagerAdapter);

        return rootView;
    }

    private void setupPager() {
        // When the fragment outlives its view, a new adapter is built from the old one instead of
        // from the child fragment manager.
        if (pagerAdapter != null) {
            pagerAdapter = new CastPagerAdapter(pagerAdapter);
        } else {
            pagerAdapter = new CastPagerAdapter(getChildFragmentManager(), hostActivity, getArguments(), castInfo);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is made on each start and unregistered in onStop, so only one is
        // registered at a time.
        finishLoadReceiver = new CastImageLoadedReceiver(this);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(finishLoadCastImageAction);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(finishLoadReceiver, intentFilter);

        // Runs on every start, so returning to the screen reloads, or reposts OK when the info is
        // already held.
        loadCastInfo(getArguments());
    }

    @Override
    public void onStop() {
        if (finishLoadReceiver != null) {
            // The field is cleared so a second onStop does not unregister again.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(finishLoadReceiver);
            finishLoadReceiver = null;
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        currentTab = getCurrentTabIndex();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handleLoadResult checks for a null adapter, so a result that arrives after destruction
        // does not touch it.
        pagerAdapter = null;
    }

    private void requestCastDetail() {
        setDetailContent(contentId, contentName, null, ItemType.CONTRIBUTOR);
    }

    @Override
    protected void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        updateViews();
    }

    final void showLoginPrompt() {
        if (isInactive()) {
            return;
        }

        Dialog dialog = new Dialog(hostActivity);
        dialog.setContentView(R.layout.social_login_prompt_layout);

        dialog.setOnDismissListener(null);

        dialog.setTitle(R.string.IDMR_TEXT_CSX_LOGIN_MESSAGE);

        dialog.setCancelable(true);
        Button button = (Button) dialog.findViewById(R.id.button);
        // The listener gets the dialog as well as this fragment.
        button.setOnClickListener(new LoginPromptClickListener(this, dialog));

        dialog.show();
    }

    final void startSocialLogin() {
        if (isInactive()) {
            return;
        }

        FragmentActivity activity = hostActivity;
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, SocialLoginActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Request code 1 is the value onActivityResult checks to spot this login.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is first passed to the favourite setting dialog when it is showing, found
        // by the tag made from its simple class name.
        Fragment fragment = getFragmentManager().findFragmentByTag(FavoriteSettingDialogFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }

        String serviceType = (intent != null) ? intent.getStringExtra("service") : null;
        // Only request 1 with the Facebook service name counts. Calling equals on the constant
        // also copes with a null intent or a missing extra.
        if (requestCode == 1 && SnsService.FACEBOOK.getServiceName().equals(serviceType)) {
            if (resultCode == Activity.RESULT_OK) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_LOGIN_SUCCESS));
            } else {
                // The error text's resource id travels in the message object.
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_ERROR, Integer.valueOf(R.string.IDMR_TEXT_LOGIN_ERROR)));
            }
        }
    }

    private void sendLoadResult(ResultCode result) {
        // The result is handed over by message rather than handled here.
        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_UPDATE_UI, result));
    }

    /**
     * Example: result NOT OK shows its mapped message and an error view; null shows the network
     * caution and the same error view; OK refreshes the adapter and selects currentTab. The error
     * paths do nothing while inactive.
     */
    private void handleLoadResult(ResultCode result) {
        if (result != null && result != ResultCode.OK) {
            if (!isInactive()) {
                String errorMes = ResultMessageUtil.getMessage(hostActivity.getApplicationContext(), result);
                Toaster.show(hostActivity.getApplicationContext(), errorMes, Toast.LENGTH_SHORT);

                hideProgress();
                showErrorMessage(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
            }
        } else {
            if (result == null) {
                if (!isInactive()) {
                    Toaster.show(hostActivity.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING, Toast.LENGTH_SHORT);

                    hideProgress();
                    showErrorMessage(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
                }
            } else {
                if (pagerAdapter != null) {
                    pagerAdapter.updateArguments(getArguments());
                    pagerAdapter.setCastInfo(castInfo);
                    pagerAdapter.notifyDataSetChanged();
                }

                selectTab(currentTab, false);
            }
        }
    }

    private void loadCastInfo(Bundle arguments) {
        // Loading is switched on before either path, so updateViews reflects it even when OK is
        // reported at once.
        setLoading(true);

        if (castInfo == null) {
            new CastDetailLoadTask(this, contentId).execute();
        } else {
        	sendLoadResult(ResultCode.OK);
        }
    }

}
