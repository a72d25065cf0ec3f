/*
 * Shows the detail screen for one transferred recording inside the tabbed video-detail base
 * fragment. onCreateView reads the record from the recorded content repository using the
 * ARG_INFO_ID argument and wraps it in a TransferContentInfo. It then sets up the function bar so
 * that play is the only action left visible, builds the pager, and hides the activity's tab
 * layout. Playback goes through startPlayback, which logs the action and passes a
 * TransferredContentData to PlayerStartSequence. The click, action and player listener fields each
 * receive this fragment when they are constructed, and the pager adapter is cached until onStop
 * clears it.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.player.SomcPlayerSupportManager;
import com.draratro.tvsideview.common.recording.RecordedContentRepository;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.NetworkTypeUtil;
import com.draratro.tvsideview.functions.detail.DetailFragmentFactory;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.detail.ui.DetailPageChangeListener;
import com.draratro.tvsideview.functions.recording.RecordingPagerAdapter;
import com.draratro.tvsideview.functions.recording.title.action.RecordingActionCallback;
import com.draratro.tvsideview.functions.recording.title.detail.PlayerControllerProxy;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.functions.search.detail.VideoTabsDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.PlayerStartSequence;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.transferred.TransferredContentData;
import com.draratro.tvsideview.util.dialog.PlayerDialogFragment;

public class TransferContentTabsFragment extends VideoTabsDetailFragment {

    private static final String TAG = TransferContentTabsFragment.class.getSimpleName();

    private static final int MODE_DEFAULT = 0;
    private static final int MODE_ALTERNATE = 1;
    /**
     * Converts the seconds passed to startPlayback into milliseconds; for example, time 90 becomes
     * 90000.
     */
    private static final int SECOND_IN_MILLIS = 1000;

    /**
     * Set by showProgressDialog and cleared by applyDetailPadding; null means no dialog has been
     * created since the last clear.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays null when onCreateView finds no record for the argument position, and startPlayback
     * reads it without a null check.
     */
    TransferContentInfo transferContentInfo;

    /**
     * The listeners are created as field initializers, so they exist before any view is built and
     * each one holds this fragment.
     */
    private final View.OnClickListener barClickListener = new TransferBarListener(this);

    final RecordingActionCallback actionListener = new RecordingActionHandler(this);

    private final View.OnClickListener playClickListener = new PlayClickListener(this);

    private final PlayerControllerProxy playerControllerProxy = new PlayerControllerAdapter(this);

    @Override
    protected PagerAdapter createPagerAdapter() {

        // The adapter is built once and then reused; onStop sets it back to null so that the next
        // call builds it again from the current child fragment manager and arguments.
        if (null == mRecordedTitlePagerAdapter) {
            mRecordedTitlePagerAdapter = new RecordingPagerAdapter(getChildFragmentManager(), getActivity(),
                    new DetailFragmentFactory(), getArguments());
        }
        return mRecordedTitlePagerAdapter;
    }

    /**
     * Passes every page selection on to DetailPageChangeListener unchanged.
     */
    private class TransferPageChangeListener extends DetailPageChangeListener {

        public TransferPageChangeListener(PagerAdapter pager) {

            super(pager);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

        }
    }

    /**
     * Left empty because the record is read synchronously from the repository in onCreateView.
     */
    @Override
    protected void loadContent() {
    }

    @Override
    public void onStop() {
        super.onStop();
        mRecordedTitlePagerAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The player support singleton is reset on each resume and again in onDestroy.
        SomcPlayerSupportManager.getInstance().reset();

        mFunctionBar.refreshFunctionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(TAG, "onDestroy call ");

        SomcPlayerSupportManager.getInstance().reset();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // swipeLayoutの中のレイアウトを作り直す。
        int position = getCurrentPage();
        // getView returns the container that holds rootView; the view is inflated again through
        // onCreateView so the new configuration's resources are used, and it then replaces the
        // container's old children.
        ViewGroup swipeLayout = (ViewGroup) getView();
        ((ViewGroup) this.rootView).removeAllViews();
        LayoutInflater inflatar = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = onCreateView(inflatar, swipeLayout, null);
        swipeLayout.removeAllViewsInLayout();
        swipeLayout.addView(this.rootView);
        // The page saved at the start is restored without animation, because onCreateView resets
        // mSavedPosition to 0 and rebuilds the pager.
        setCurrentPage(position, false);
    }

    @Override
    public void onDestroyView() {
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        mSavedPosition = 0;

        Fragment fragment = getFragmentManager().findFragmentById(getId());
        fragment.onAttach(mActivity);

        Bundle args = getArguments();
        // Bundle.getInt returns 0 if ARG_INFO_ID is missing; the value is used as the position
        // together with the fixed key in getContentInfo.
        int position = args.getInt("ARG_INFO_ID");

        RecordedContentRepository repository = ((TvSideView) getActivity().getApplicationContext())
                .getRecordedContentRepository();

        RecContentInfo contentInfo = repository.getContentInfo("00000000-0000-0000-0000-000000000000", position);

        // With no record, the root view is returned without initViews, pager setup or hiding the
        // tab layout.
        if (null == contentInfo) {
            return this.rootView;
        }

        transferContentInfo = new TransferContentInfo(contentInfo);
        // mDetailTitle and mDetailId are filled before updateSearchInfo and setupPager run; an id
        // of 42, for example, becomes the string "42".
        mDetailTitle = transferContentInfo.getTitle();
        mDetailId = Integer.toString(transferContentInfo.getId());

        // initViews relies on mFunctionBar, which the super.onCreateView call above has to have
        // prepared.
        initViews(rootView);

        updateSearchInfo();

        setupPager(createPagerAdapter());

        dispatchOnUi(false);

        // Assumes the host activity is a TvSideViewActivity; a null tab layout is tolerated.
        TabLayout tabLayout = ((TvSideViewActivity) getActivity()).getTabLayout();
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        return this.rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Runs after the base class has filled the menu, so the share item it added is removed.
        menu.removeItem(R.id.menu_id_share);

    }

    @Override
    protected void setupPager(PagerAdapter pager) {
        Logger.verbose(TAG, "initViewPager call ");
        super.setupPager(pager);

        // Replaces whatever page listener the base setupPager installed, and keeps one page on
        // each side of the current one alive.
        mViewPager.setOnPageChangeListener(new TransferPageChangeListener(pager));
        mViewPager.setOffscreenPageLimit(1);
        pager.notifyDataSetChanged();
    }

    /**
     * Order matters: the bar is initialized first, then it gets its listeners, then unused buttons
     * are hidden, and finally the watch button state is set through updateRemoteState.
     */
    private void initViews(View rootView) {

        mFunctionBar.initialize();

        mFunctionBar.setBarClickListener(barClickListener);

        clearViews();

        updateRemoteState(rootView);
    }

    private void clearViews() {

        // Record, remote, favorite, share and search are hidden, so play is the only action left.
        mFunctionBar.setPlayClickListener(playClickListener);
        mFunctionBar.hideRecordButton();
        mFunctionBar.hideRemoteButton();
        mFunctionBar.hideFavoriteButton();
        mFunctionBar.hideShareButton();
        mFunctionBar.hideSearchButton();

    }

    @Override
    protected void runPendingMenuActions() {
        // Sets the watch button to Play and enables it unconditionally, whatever the state of the
        // content.
        mFunctionBar.setWatchButtonState(DetailFunctionBar.WatchButtonState.Play);
        mFunctionBar.setWatchButtonEnabled(true);
    }

    @Override
    protected void updateRemoteState(View v) {

        // The view argument is not read; this only applies the fixed watch-button state.
        runPendingMenuActions();

    }

    final void onDownloadStopped() {

        // Asks for confirmation through a dialog whose callback receives this fragment.
        PlayerDialogFragment.showConfirmDialog(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_DELETE_CONTENTS_CONFIRMATION,
                com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING,
                com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING,
                new DeleteConfirmCallback(this), true);
    }

    private void startPlayback(boolean playFromHere, int time, boolean viaKeyguard) {

        // Returns silently when the fragment is detached, when the bar has no watch button, or
        // while a progress dialog is showing, so no player is started in those states.
        if (getActivity() == null) {
            return;
        }
        if (mFunctionBar.getWatchButton() == null) {
            return;
        }
        if (isProgressDialogShowing()) {
            return;
        }

        // Playback is logged as TOC_JUMP when started from a position, and as TRANSFERRED_CONTENT
        // otherwise.
        TVSideViewActionLogger.Placement src = TVSideViewActionLogger.Placement.TRANSFERRED_CONTENT;
        if (playFromHere) {
            src = TVSideViewActionLogger.Placement.TOC_JUMP;
        }

        ((TvSideView) mActivity.getApplicationContext()).getActionLogger().logPlayback(src, null, null,
                transferContentInfo.getTitle(), transferContentInfo.getServiceName(),
                RecordedTitleUtil.toLogStartTime(transferContentInfo.getStartTime()),
                NetworkTypeUtil.toLogNetworkType(transferContentInfo.getNetworkType()),
                ActionLogUtil.toLogContentType(transferContentInfo.getContentType()));

        TransferredContentData data;
        if (playFromHere) {
            // A start time of 90 seconds gives 90000 ms; without playFromHere, -1 is passed and
            // time is ignored.
            data = new TransferredContentData(transferContentInfo, time * SECOND_IN_MILLIS, viaKeyguard);
        } else {
            data = new TransferredContentData(transferContentInfo, -1, viaKeyguard);
        }

        PlayerStartSequence.startSequence(getActivity(), data);
    }

    private void showProgressDialog(int stringId) {

        // Each call creates a new dialog and overwrites the reference; because it is not
        // cancelable, the back key does not close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(stringId));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    /**
     * Dismisses the progress dialog if it is showing and always clears the reference, so
     * isProgressDialogShowing returns false afterwards.
     */
    final void applyDetailPadding() {

        if (isProgressDialogShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    final boolean isProgressDialogShowing() {

        // False both when no dialog was ever created and when the dialog has already been
        // dismissed.
        return progressDialog != null && progressDialog.isShowing();
    }
}
