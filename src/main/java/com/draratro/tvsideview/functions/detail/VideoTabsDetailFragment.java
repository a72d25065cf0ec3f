/*
 * Shows the detail screen for a video or music item as a tabbed pager, under a header with action,
 * device and search controls, plus a mini remote. The title, id, content type, service, deeplink
 * and device UUID come from the fragment arguments. Disc types may also bring a ready DiscInfo,
 * and then no detail request is made. Otherwise onStart asks the ContentLoader for the detail.
 * setDiscInfo takes the loaded DiscInfo, adds the deeplink, rebuilds the RecordFilter and
 * refreshes the device records and header buttons. Local broadcast receivers are registered in
 * onStart and removed in onStop, and any pending load is cancelled in onDestroy.
 */
package com.draratro.tvsideview.functions.detail;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceRecordManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.disc.DiscInfo;
import com.draratro.tvsideview.common.disc.DiscInfoListener;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.metadata.detail.video.ContentLoader;
import com.draratro.tvsideview.common.metadata.detail.video.LoadMode;
import com.draratro.tvsideview.common.metadata.detail.video.RequestParams;
import com.draratro.tvsideview.common.metadata.search.api.data.item.SourceType;
import com.draratro.tvsideview.common.result.ContentResult;
import com.draratro.tvsideview.common.type.ContentType;
import com.draratro.tvsideview.common.type.ServiceType;
import com.draratro.tvsideview.functions.DetailViewPagerBaseFragment;
import com.draratro.tvsideview.functions.EpgController;
import com.draratro.tvsideview.functions.pelnera.PelneRa;
import com.draratro.tvsideview.functions.record.RecordFilter;
import com.draratro.tvsideview.functions.record.RecordFilterListener;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public class VideoTabsDetailFragment extends DetailViewPagerBaseFragment {

    private static final String TAG = VideoTabsDetailFragment.class.getSimpleName();

    /**
     * Handled by VodImageReceiver, which is registered in onStart and unregistered in onStop.
     */
    public static final String ACTION_FINISH_LOAD_VOD_IMAGE = "com.draratro.local.broadcast.action.FINISH_LOAD_VOD_IMAGE";

    /**
     * This action and ACTION_SUCCESS_RECEIVE_CONTENT both go to the one NetworkErrorReceiver that
     * registerContentReceiver creates.
     */
    public static final String ACTION_NETWORK_ERROR = "com.draratro.local.broadcast.action.NETWORK_ERROR";

    public static final String ACTION_SUCCESS_RECEIVE_CONTENT = "com.draratro.local.broadcast.action.SUCCESS_RECEIVE_CONTENT";

    public static final String ACTION_SUCCESS_CONTENT_LAUNCH = "com.draratro.local.broadcast.action.SUCCESS_CONTENT_LAUNCH";

    protected ContentLoader contentLoader;

    private ContentType infoType;

    protected String detailId;

    protected String detailTitle;

    /**
     * Id that the ContentLoader returns for the pending detail load. -1 means no load was issued,
     * so onDestroy cancels only ids of zero or more.
     */
    private int requestId = -1;

    // 遷移から受け取るパラメータ
    private ServiceType service;

    /**
     * Set from the arguments for disc types, or by setDiscInfo after a load. While it is null,
     * requestDetail issues a load; refreshButtons adds the search keyword only once it is set.
     */
    private DiscInfo discInfo;

    protected PagerAdapter pagerAdapter;

    /**
     * Tab shown after the adapter is attached. It starts at index 1 and is saved from the pager in
     * onPause.
     */
    protected int tabPosition = 1;

    /**
     * Built only once a DiscInfo is known. While it is null, refreshRecords leaves the device
     * records untouched.
     */
    private RecordFilter recordFilter;

    private BroadcastReceiver vodImageReceiver;

    private NetworkErrorReceiver contentReceiver;

    private LaunchReceiver launchReceiver;

    private String deeplink;

    private PelneRa pelneRa;

    /**
     * For disc types, getAvailableRecords checks only the device with this UUID.
     */
    public String uuid;

    /**
     * These listener objects are created once per fragment instance and passed to the loader, the
     * header and the RecordFilter.
     */
    private final DiscInfoListener discInfoListener = new DetailLoadListener(this);

    private final View.OnClickListener clickListener = new HeaderClickListener(this);

    private final RecordFilterListener recordListener = new RecordFilterCallback(this);

    protected int getLayoutResId() {
        return R.layout.detail_activity_tabs;
    }

    private boolean isDiscType(ContentType type) {
        return type == ContentType.VIDEO_DISC || type == ContentType.MUSIC_DISC;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle arg = getArguments();
        detailTitle = arg.getString("detail_title");
        detailId = arg.getString("detail_id");
        infoType = (ContentType)arg.getSerializable("info_type");
        service = (ServiceType)arg.getSerializable("service");
        deeplink = arg.getString("deeplink");
        uuid = arg.getString("UUID");

        // For discs, the passed DiscInfo fills a missing title or id, so the header and search
        // info have values without a network load. requestDetail then does nothing, because
        // discInfo is set.
        if (isDiscType(infoType)) {
            discInfo = (DiscInfo)arg.getSerializable("arg_disc_info");
            if (discInfo != null) {
                if (detailTitle == null) {
                    detailTitle = discInfo.getTitle();
                }

                if (detailId == null) {
                    detailId = discInfo.getId();
                }
                recordFilter = new RecordFilter(view.getContext(), discInfo, service, infoType, recordListener);
            }
        }

        // initButtons sets up the header and records first. loadContent then sets search info with
        // no keyword, and refreshButtons replaces it with the disc keyword when a DiscInfo is
        // present.
        initButtons(view);
        loadContent();
        refreshButtons();

        setPagerAdapter(createPagerAdapter());
        setCurrentTab(tabPosition, false);

        // Loading starts off here; requestDetail in onStart turns it on for video and music loads.
        setLoading(false);

        // Created only once per fragment instance. requestDetail in onStart needs it to be set.
        if (contentLoader == null) {
            contentLoader = new ContentLoader(activity);
        }

        pelneRa = (PelneRa)view.findViewById(R.id.mini_remote);
        pelneRa.initialize();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only disc types turn the options menu on; for other types its visibility is not changed
        // here.
        boolean isDiscType = isDiscType(infoType);
        if (isDiscType) {
            setOptionMenuVisible(true);
        }
    }

    private void registerContentReceiver() {
        contentReceiver = new NetworkErrorReceiver(this);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_NETWORK_ERROR);
        intentFilter.addAction(ACTION_SUCCESS_RECEIVE_CONTENT);

        // LocalBroadcastManager delivers only intents broadcast inside this app process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contentReceiver, intentFilter);
    }

    private void unregisterContentReceiver() {
        // The field is cleared after unregistering, so a second call does nothing.
        if (contentReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contentReceiver);
            contentReceiver = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // to handle loading of video images.
        vodImageReceiver = new VodImageReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FINISH_LOAD_VOD_IMAGE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(vodImageReceiver, intentFilter);
        registerContentReceiver();
        registerLaunchReceiver();
        // Runs on every start, so each return to the screen issues a new load for as long as
        // discInfo is still null.
        requestDetail();
    }

    @Override
    public void onStop() {

        // to handle loading of video images.
        if (vodImageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(vodImageReceiver);
            vodImageReceiver = null;
        }

        unregisterContentReceiver();
        unregisterLaunchReceiver();

        super.onStop();
    }

    protected void requestDetail() {
        // 詳細情報取得
        if (discInfo == null) {
            // Only VIDEO, VIDEO_SEIRES and MUSIC are loaded. Any other type gets no request and no
            // loading indicator.
            switch (infoType) {

                case VIDEO:
                case VIDEO_SEIRES:
                    // Video and series use the plain video load, and music uses the QRIOCITY_MUSIC
                    // mode. The returned id is kept so onDestroy can cancel the load.
                    requestId = contentLoader.loadVideo(detailId, discInfoListener);
                    setLoading(true);
                    break;

                case MUSIC:
                    requestId = contentLoader.loadWithMode(detailId, LoadMode.QRIOCITY_MUSIC, discInfoListener);
                    setLoading(true);
                    break;

                default:
                    break;
            }
        }
    }

    protected void setDiscInfo(DiscInfo discInfo, ContentResult result) {

        // 終了処理中は結果を無視する
        if (isClosing()) {
            // A result that arrives while the fragment is closing is dropped before any field
            // changes.
            return ;
        }

        this.discInfo = discInfo;
        // A deeplink from the arguments is added to the DiscInfo as a parameter named deeplink,
        // once per call.
        if (this.discInfo != null) {
            // deeplink を付加する
            if (deeplink != null) {
                RequestParams rp = new RequestParams();
                rp.setName("deeplink");
                rp.setValue(deeplink);
                this.discInfo.addParam(rp);
            }
        }

        // Rebuilt even when discInfo is null, so the refreshRecords below runs against a filter
        // for the latest result.
        recordFilter = new RecordFilter(activity, discInfo, service, infoType, recordListener);

        // 終了処理中は結果を無視する
        if (isClosing()) {
            return ;
        }

        refreshRecords();
        refreshButtons();

        // For subscription video and for music, the pager is refreshed and the loading indicator
        // stays on. For every other type, loading is turned off instead.
        if (isSubscriptionService() || infoType == ContentType.MUSIC) {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        } else {
            setLoading(false);
        }
    }

    /**
     * True only for VIDEO_UNLIMITED or NETFLIX when the content type also counts as online video.
     */
    private boolean isSubscriptionService() {
        return (service == ServiceType.VIDEO_UNLIMITED || service == ServiceType.NETFLIX)
                && ContentType.isOnlineVideo(infoType);
    }

    protected PagerAdapter createPagerAdapter() {
        // The existing adapter is reused when the view is recreated, so onCreateView never builds
        // a second one.
        if (pagerAdapter == null) {
            pagerAdapter = new DetailPagesAdapter(getChildFragmentManager(), activity, getArguments());
        }
        return pagerAdapter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved so that the next onCreateView opens the same tab.
        tabPosition = getCurrentTab();
    }

    @Override
    public void onDestroyView() {
        pelneRa.release();
        pelneRa = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (requestId >= 0) {
            if (contentLoader != null) {
                contentLoader.cancel(requestId);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void setLoading(boolean isLoading) {
        super.setLoading(isLoading);

        // The base state is updated even while closing; only the UI update is skipped.
        if (isClosing()) {
            // 終了処理中は何もしない
            return;
        }

        // runOnUiThread runs the update at once when called on the UI thread and posts it
        // otherwise, so this method can be called from any thread.
        activity.runOnUiThread(new UiThreadRunnable(this, isLoading));
    }

    protected void loadContent() {
        // The keyword is null here; refreshButtons fills it from the DiscInfo once one is
        // available.
        setSearchInfo(detailId, detailTitle, null, getSourceType());
    }

    private void initButtons(View v) {
        // The action button starts enabled; refreshButtons later disables it when the header is
        // not recordable.
        headerController.enableActionButton();
        headerController.setActionClickListener(clickListener);

        headerController.initViews();
        headerController.initContentViews();
        headerController.hideExtraViews();

        refreshView(v);
    }

    protected void refreshButtons() {
        // condition
        // - enable: can record
        // - disable: otherwise

        if (headerController.isRecordable()) {
            headerController.enableActionButton();
            headerController.enableDeviceButton();
        } else {
            headerController.disableActionButton();
            headerController.disableDeviceButton();
        }

        // search button
        if (discInfo != null) {
            setSearchInfo(detailId, detailTitle, discInfo.getKeyword(), getSourceType());
        }

        // setup the visibility of search button.
        if (headerController.getSearchButtonVisibility() == View.GONE) {
            headerController.layoutWithoutSearch();
        } else {
            headerController.layoutWithSearch();
        }
    }

    protected SourceType getSourceType() {
        // MUSIC maps to QRIOCITY_ALBUM and VIDEO to GN_VIDEO. Every other type, series and discs
        // included, stays UNDEFINED.
        SourceType sourceType = SourceType.UNDEFINED;
        if (ContentType.MUSIC == infoType) {
            sourceType = SourceType.QRIOCITY_ALBUM;
        } else if (ContentType.VIDEO == infoType) {
            sourceType = SourceType.GN_VIDEO;
        }

        return sourceType;
    }

    protected void refreshRecords() {
        if (recordFilter != null) {
            setRecords(getAvailableRecords());
        }
    }

    /**
     * set device records.
     */
    protected void setRecords(List<DeviceRecord> recordsList) {
        // The list must not be null, because its size is logged first.
        Logger.debug(TAG, "availRecords num: " + recordsList.size());
        headerController.setDeviceRecords(recordsList);
        EpgController epgController = new EpgController(activity);

        headerController.setRecorders(epgController.getRecorders(2));

        // Each refresh sets a new RecordsCallback in place of the previous listener.
        headerController.setRecordListener(new RecordsCallback(this));

        // NETFLIX の場合は録画予約用の情報を設定する
        if (service == ServiceType.NETFLIX && recordFilter != null) {
            headerController.setTimerProvider(recordFilter.getTimerProvider(null));
        }
    }

    private List<DeviceRecord> getAvailableRecords() {
        final DeviceRecordManager deviceRecordManager = ((TvSideView)activity.getApplicationContext()).getDeviceRecordManager();
        // Only UNR and SCALAR client records are candidates.
        List<DeviceRecord> records = deviceRecordManager.getRecords(ClientType.UNR, ClientType.SCALAR);
        Logger.debug(TAG, "records num: " + records.size());
        List<DeviceRecord> ret = new ArrayList<DeviceRecord>();

        // contentKind stays null for non-video types; video types pass the fixed code "01".
        String contentKind = null;
        if (ContentType.isVideo(infoType)) {
            contentKind = "01";
        }

        // Discs check only the UUID device and give at most one record. Other types test each UNR
        // or SCALAR record: with three records of which two pass, the list holds those two.
        if (infoType == ContentType.VIDEO_DISC || infoType == ContentType.MUSIC_DISC) {
            if (recordFilter.isAvailable(contentKind, uuid)) {
                ret.add(deviceRecordManager.getRecordByUuid(uuid));
            }

        } else {
            for (DeviceRecord dr : records)

                if (recordFilter.isAvailable(contentKind, dr.getUuid())) {
                    ret.add(dr);
                }

        }
        return ret;
    }

    public void refreshPelneRa() {
        // pelneRa is null after onDestroyView, so a call with no view does nothing.
        if (pelneRa != null) {
            pelneRa.refresh();
        }
    }

    protected void refreshView(View v) {
        // 終了処理中は結果を無視する
        if (isClosing()) {
            return ;
        }

        // The device button is enabled before records are set; refreshButtons may disable it
        // again.
        headerController.enableDeviceButton();

        refreshRecords();
    }

    protected void refreshUuidRecords() {
        String contentKind = null;

        if (ContentType.isVideo(infoType)) {
            contentKind = "01";
        }

        // Uses the same contentKind rule as getAvailableRecords, but refreshes the filter for the
        // UUID device only.
        recordFilter.refresh(contentKind, uuid);
    }

    private void registerLaunchReceiver() {
        launchReceiver = new LaunchReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SUCCESS_CONTENT_LAUNCH);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(launchReceiver, intentFilter);
    }

    private void unregisterLaunchReceiver() {
        if (launchReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(launchReceiver);
            launchReceiver = null;
        }
    }
}
