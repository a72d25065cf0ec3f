/*
 * Shows the detail screen for a video or disc item as a tabbed pager, and fetches its content info
 * when the arguments did not supply it. onCreateView reads the arguments, builds the pager and
 * looks up the mini remotes. onStart registers three local broadcast receivers and starts loading;
 * each receiver redraws or refreshes part of the screen through dispatchOnUi or refreshPelneRa.
 * Once content info exists, an ExternalLinkHelper decides which devices the function bar lists and
 * launches content on the device named by uuid. onStop unregisters the receivers and onDestroy
 * cancels any pending content request.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.ItemType;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.DradaTecGnproxyClient;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.unr.ContentInfo;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.DetailViewPagerBaseFragment;
import com.draratro.tvsideview.functions.DeviceStore;
import com.draratro.tvsideview.functions.dmcminiremote.DmcPelneRa;
import com.draratro.tvsideview.functions.externallink.ExternalLinkHelper;
import com.draratro.tvsideview.functions.pelnera.PelneRa;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class VideoTabsDetailFragment extends DetailViewPagerBaseFragment {

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG6 = VideoTabsDetailFragment.class.getSimpleName();

    /**
     * Local broadcast actions. FINISH_LOAD_VOD_IMAGE is handled by FinishLoadReceiver,
     * NETWORK_ERROR and SUCCESS_RECEIVE_CONTENT by NetworkErrorReceiver, and
     * SUCCESS_CONTENT_LAUNCH by LaunchReceiver.
     */
    public static final String ACTION_FINISH_LOAD_VOD_IMAGE = "com.draratro.local.broadcast.action.FINISH_LOAD_VOD_IMAGE";
    public static final String ACTION_NETWORK_ERROR = "com.draratro.local.broadcast.action.NETWORK_ERROR";
    public static final String ACTION_SUCCESS_RECEIVE_CONTENT = "com.draratro.local.broadcast.action.SUCCESS_RECEIVE_CONTENT";
    public static final String ACTION_SUCCESS_CONTENT_LAUNCH = "com.draratro.local.broadcast.action.SUCCESS_CONTENT_LAUNCH";

    protected String detailTitle;
    protected String detailId;

    /**
     * Read from the "UUID" argument. For disc types it is the only device checked for
     * launchability, and shareContent always launches on it.
     */
    public String uuid;

    protected PelneRa pelneRa2;
    protected DmcPelneRa dmcPelneRa2;

    /**
     * Comes from the "arg_disc_info" argument for disc types, otherwise it is set by
     * onContentLoaded. loadContent only issues a request while it is still null.
     */
    protected ContentInfo contentInfo;

    private DetailConfig.InfoType infoType;
    private DetailConfig.Service service;

    protected PagerAdapter pagerAdapter;

    protected BroadcastReceiver finishLoadReceiver;
    private NetworkErrorReceiver networkErrorReceiver;

    protected DradaTecGnproxyClient gnproxyClient;
    private LaunchReceiver launchReceiver;

    private ExternalLinkHelper externalLink;

    /**
     * Pager page index, stored in onPause and restored in onCreateView. It starts at the first
     * page.
     */
    protected int savedPosition = 0;

    /**
     * Holds the id returned by requestContentInfo and starts at -1 until loadContent issues a
     * request.
     */
    private int requestId = -1;

    /**
     * These listeners are built once with this fragment and handed to the content client, the
     * function bar and the link helper.
     */
    private final MUnrClient.ContentInfoListener contentListener = new UnrEventListener(this);

    private final View.OnClickListener clickListener = new ButtonClickListener(this);

    private final ExternalLinkHelper.ExternalLinkListener externalLinkCallback = new ExternalLinkCallback(this);

    protected int getLayoutId() {
        return R.layout.detail_activity_tabs;
    }

    /**
     * Disc items bring their content info in the arguments rather than fetching it.
     */
    private boolean isDiscType(DetailConfig.InfoType type) {
        return type == DetailConfig.InfoType.VIDEO_DISC || type == DetailConfig.InfoType.MUSIC_DISC;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is inflated into inflateDetailContainer() rather than into the container
        // passed in.
        rootView = super.onCreateView(inflater, inflateDetailContainer(), savedInstanceState);

        Bundle args = getArguments();

        detailTitle = args.getString("detail_title");
        detailId = args.getString("detail_id");
        infoType = (DetailConfig.InfoType) args.getSerializable("info_type");
        service = (DetailConfig.Service) args.getSerializable("service");

        uuid = args.getString("UUID");

        // Title and id fall back to the disc info only when the arguments lacked them. The link
        // helper is created here only when disc info exists; for other types onContentLoaded
        // creates it.
        if (isDiscType(infoType)) {
            contentInfo = (ContentInfo) args.getSerializable("arg_disc_info");
            if (contentInfo != null) {

                if (detailTitle == null) {
                    detailTitle = contentInfo.getTitle();
                }

                if (detailId == null) {
                    detailId = contentInfo.getId();
                }

                externalLink = new ExternalLinkHelper(rootView.getContext(),
                        contentInfo, service, infoType, externalLinkCallback);
            }
        }

        // initViews ends in runPendingMenuActions, so the link helper must already be set for disc
        // items to get their device list on first display.
        initViews(rootView);
        updateSearchInfo();
        updateButtons();

        // createPagerAdapter returns the existing adapter if there is one, so a recreated view
        // reuses the same adapter.
        setupPager(createPagerAdapter());

        // Restores the page saved in onPause.
        setCurrentPage(savedPosition, false);

        dispatchOnUi(false);

        // The client is created once and kept across view recreation, so onDestroy cancels
        // requests on the same client that issued them.
        if (gnproxyClient == null) {
            gnproxyClient = new DradaTecGnproxyClient(fragmentActivity);
        }

        // Both mini remotes are found in the host activity, not in rootView. The main one is
        // initialized here and released in onDestroyView.
        pelneRa2 = (PelneRa) getActivity().findViewById(R.id.mini_remote);
        pelneRa2.initialize();

        dmcPelneRa2 = (DmcPelneRa) getActivity().findViewById(R.id.dmc_mini_remote);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only disc types, whose content info is already known, ask for the menu callback here.
        if (isDiscType(infoType)) {
            callWhenMenuReady(true);
        }
    }

    /**
     * One receiver handles both the error and the success action. It is registered in onStart and
     * removed in unregisterNetworkReceiver from onStop.
     */
    protected void registerNetworkReceiver() {
        networkErrorReceiver = new NetworkErrorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NETWORK_ERROR);
        filter.addAction(ACTION_SUCCESS_RECEIVE_CONTENT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(networkErrorReceiver,
                filter);
    }

    protected void unregisterNetworkReceiver() {
        // The null check and the reset make repeated calls do nothing.
        if (networkErrorReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    networkErrorReceiver);
            networkErrorReceiver = null;
        }
    }

    @Override
    public void onStart() {
        Logger.debug(TAG6, "onStart");
        super.onStart();
        // A new receiver is registered on every start. loadContent runs last, so the receivers are
        // already listening when the load's broadcasts arrive.
        finishLoadReceiver = new FinishLoadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH_LOAD_VOD_IMAGE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(finishLoadReceiver, filter);

        registerNetworkReceiver();
        registerLaunchReceiver();

        loadContent();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG6, "onStop");
        if (finishLoadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(finishLoadReceiver);
            finishLoadReceiver = null;
        }

        unregisterNetworkReceiver();

        // Unregisters the launch receiver, the third one registered in onStart.
        onDownloadStopped();

        super.onStop();
    }

    protected class FinishLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignores any action other than image-load completion.
            if (action == null || !action.equals(ACTION_FINISH_LOAD_VOD_IMAGE)) {
                return;
            }
            dispatchOnUi(false);
        }
    }

    private class NetworkErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // An error hides the progress indicator and shows a cannot-get-contents message; a
            // success redraws the UI. Other actions are ignored.
            if (action.equals(ACTION_NETWORK_ERROR)) {
                hideProgress();
                showError(com.draratro.beamly.R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
            } else if (action.equals(ACTION_SUCCESS_RECEIVE_CONTENT)) {
                dispatchOnUi(false);
            }
        }
    }

    /**
     * Fetches only when no content info is held, and only for VIDEO and VIDEO_SERIES. For example,
     * a MUSIC item with no disc info issues no request here. The request id is kept so onDestroy
     * can cancel it, and dispatchOnUi(true) runs while the request is outstanding.
     */
    protected void loadContent() {

        if (contentInfo == null) {
            switch (infoType) {
                case VIDEO:
                case VIDEO_SERIES:
                    requestId = gnproxyClient.requestContentInfo(detailId, contentListener);
                    dispatchOnUi(true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The view-destroyed check is repeated after the link helper is built. With content now known,
     * runPendingMenuActions lists launchable devices and updateButtons shares the genre. MUSIC
     * only refreshes the pager adapter, while other types redraw the UI.
     */
    protected void onContentLoaded(ContentInfo contentInfo, StatusCode code) {
        if (isViewDestroyed()) {
            return;
        }
        this.contentInfo = contentInfo;
        externalLink = new ExternalLinkHelper(fragmentActivity,
                this.contentInfo, service, infoType, externalLinkCallback);

        if (isViewDestroyed()) {
            return;
        }

        runPendingMenuActions();
        updateButtons();

        if (infoType == DetailConfig.InfoType.MUSIC) {

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        } else {

            dispatchOnUi(false);
        }
    }

    protected PagerAdapter createPagerAdapter() {
        if (pagerAdapter == null) {
            // Built lazily from the fragment's own arguments and kept, so later calls return the
            // same instance.
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragmentActivity, getArguments());
        }
        return pagerAdapter;
    }

    @Override
    public void onPause() {
        Logger.debug(TAG6, "onPause");
        super.onPause();

        savedPosition = getCurrentPage();
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG6, "onDestroyView");
        // Timers are stopped before the references are dropped. The DMC remote may be absent,
        // while the main remote is always released.
        if (dmcPelneRa2 != null) {
            Logger.debug(TAG6, "STOP TIMER");
            dmcPelneRa2.stopTimer();
            dmcPelneRa2 = null;
        }
        pelneRa2.stopTimer();
        pelneRa2.release();
        pelneRa2 = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG6, "onDestroy");
        // A negative id means no content request is pending.
        if (requestId >= 0 && gnproxyClient != null) {
            gnproxyClient.cancelRequest(requestId);
        }

        super.onDestroy();
    }

    @Override
    protected void dispatchOnUi(boolean setVisible) {
        // Posts UiUpdateRunnable to the activity's UI thread, so callers such as receivers and
        // load callbacks can invoke this from any thread. Nothing is posted once the view is gone.
        super.dispatchOnUi(setVisible);

        if (!isViewDestroyed()) {
            fragmentActivity.runOnUiThread(new UiUpdateRunnable(this, setVisible));
        }
    }

    protected void updateSearchInfo() {
        // Shares with no genre; updateButtons shares again with the genre once content info
        // exists.
        shareItem(detailId, detailTitle, null, getItemType());
    }

    private void initViews(View root) {

        // Wires the function bar: play, record, reminder and share buttons all use the one click
        // listener, then the remote state is applied.
        functionBar.resetPlayButton();

        functionBar.setButtonClickListener(clickListener);

        functionBar.setupRecordButton();

        functionBar.setupReminderButton();
        functionBar.setupShareButton();

        updateRemoteState(root);
    }

    public void updateButtons() {
        // The play button is refreshed if the bar has one, otherwise the launch button is. The
        // watch list button is shown if it is GONE and updated otherwise.
        if (functionBar.hasPlayButton()) {
            functionBar.resetPlayButton();
            functionBar.updatePlayButton();
        } else {
            functionBar.resetLaunchButton();
            functionBar.updateLaunchButton();
        }

        if (contentInfo != null) {
            shareItem(detailId, detailTitle, contentInfo.getGenre(), getItemType());
        }

        if (functionBar.getWatchListButtonVisibility() == View.GONE) {
            functionBar.showWatchListButton();
        } else {
            functionBar.updateWatchListButton();
        }
    }

    protected ItemType getItemType() {
        // MUSIC maps to QRIOCITY_ALBUM and VIDEO to GN_VIDEO. Every other type, including
        // VIDEO_SERIES and the disc types, maps to UNDEFINED.
        if (DetailConfig.InfoType.MUSIC == infoType) {
            return ItemType.QRIOCITY_ALBUM;
        } else if (DetailConfig.InfoType.VIDEO == infoType) {
            return ItemType.GN_VIDEO;
        }
        return ItemType.UNDEFINED;
    }

    protected void runPendingMenuActions() {
        // Does nothing until a link helper exists, which needs content info.
        if (externalLink != null) {
            showAvailableRecords(clearViews());
        }
    }

    protected void showAvailableRecords(List<DeviceRecord> availRecords) {
        // Fills the bar with the devices and preselects the device stored in DeviceStore under key
        // 2.
        Logger.debug(TAG6, "availRecords num: " + availRecords.size());

        functionBar.setDeviceRecords(availRecords);

        DeviceStore deviceStore = new DeviceStore(fragmentActivity);
        functionBar.setSelectedDevice(deviceStore.getSelectedDevice(2));

        functionBar.setOnDeviceSelectedListener(new RecordSelectionListener(this));
    }

    /**
     * Builds the list of devices that can launch this content from the UNR and SCALAR device
     * records. mediaType is "01" for music and null otherwise. Disc types check only the uuid
     * device, while other types check each record. For example, three records of which two are
     * launchable yield a list of two.
     */
    private List<DeviceRecord> clearViews() {

        RemoteClientManager clientManager = ((TvSideView) fragmentActivity
                .getApplicationContext()).getRemoteClientManager();
        List<DeviceRecord> tmpRecords = clientManager.getDeviceRecordList(
                ClientType.ClientProtocol.UNR,
                ClientType.ClientProtocol.SCALAR);
        Logger.debug(TAG6, "records num: " + tmpRecords.size());

        List<DeviceRecord> availRecords = new ArrayList<DeviceRecord>();

        String mediaType = null;
        if (DetailConfig.InfoType.isMusic(infoType)) {
            mediaType = "01";
        }

        if (infoType == DetailConfig.InfoType.VIDEO_DISC
                || infoType == DetailConfig.InfoType.MUSIC_DISC) {
            if (externalLink.isLaunchable(mediaType, uuid)) {
                availRecords.add(clientManager.getDeviceRecord(uuid));
            }
        } else {
            for (DeviceRecord record : tmpRecords) {
                if (externalLink.isLaunchable(mediaType, record.getUuid())) {
                    availRecords.add(record);
                }
            }
        }

        return availRecords;
    }

    /**
     * Called after a successful launch broadcast. The null check covers the time after
     * onDestroyView has released the remote.
     */
    public void refreshPelneRa() {
        if (pelneRa2 != null) {
            pelneRa2.refresh();
        }
    }

    protected void updateRemoteState(View root) {
        // Skipped once the view is destroyed; otherwise it refreshes the play button and the
        // device list.
        if (!isViewDestroyed()) {
            functionBar.updatePlayButton();

            runPendingMenuActions();
        }
    }

    protected void shareContent() {
        // Uses the same media type rule as clearViews and launches on the uuid device through the
        // link helper.
        String mediaType = null;
        if (DetailConfig.InfoType.isMusic(infoType)) {
            mediaType = "01";
        }

        externalLink.launch(mediaType, uuid);
    }

    protected void registerLaunchReceiver() {
        launchReceiver = new LaunchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SUCCESS_CONTENT_LAUNCH);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(launchReceiver, filter);
    }

    private void onDownloadStopped() {
        // Unregisters through the application context and only while the fragment is attached to
        // an activity; the reset makes repeat calls do nothing.
        if (launchReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                    .unregisterReceiver(launchReceiver);
            launchReceiver = null;
        }
    }

    private class LaunchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // A successful launch refreshes the mini remote.
            if (action.equals(ACTION_SUCCESS_CONTENT_LAUNCH))
                refreshPelneRa();
        }
    }

}
