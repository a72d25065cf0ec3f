/*
 * Shows the scene list of one recorded content item and tracks which scene is current.
 * onCreateView builds the views and an empty adapter, looks up the content by the ARG_UUID and
 * ARG_INFO_ID arguments and calls fetchContent. fetchContent checks the content, the network and
 * the device record, then either calls startPostMetaFetch or hands off to ContentDetailFetcher.
 * startPostMetaFetch runs a MetaFetchTask on a thread pool, and onFetchCompleted either fills the
 * adapter or shows an error. Loading, error and list views switch as a group, and the logging
 * methods report retrieval, tab and chapter events.
 */
package com.draratro.tvsideview.functions.recording.cornerlist;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.CommonApplication;
import com.draratro.tvsideview.common.activitylog.ActivityLogger;
import com.draratro.tvsideview.common.activitylog.LaunchType;
import com.draratro.tvsideview.common.activitylog.PlayerType;
import com.draratro.tvsideview.common.connection.DeviceInfo;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.postmeta.PostMetaClient;
import com.draratro.tvsideview.common.postmeta.PostMetaClientInfo;
import com.draratro.tvsideview.common.postmeta.PostMetaContentInfo;
import com.draratro.tvsideview.common.postmeta.PostMetaDeviceInfo;
import com.draratro.tvsideview.common.postmeta.PostMetaError;
import com.draratro.tvsideview.common.postmeta.PostMetaRequest;
import com.draratro.tvsideview.common.postmeta.PostMetaResult;
import com.draratro.tvsideview.common.postmeta.SceneInfo;
import com.draratro.tvsideview.common.preference.CommonPreferences;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.recording.detail.ContentDetailFetcher;
import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.BaseForAllDetailsFragment;
import com.draratro.tvsideview.functions.recording.title.detail.PlayerControllerProxy;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.dialog.PlayerDialogFragment;
import com.draratro.util.ScreenUtil;
import com.draratro.util.Strings;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Callers set the player proxy and the move-content flag and supply ARG_UUID and ARG_INFO_ID as
 * arguments before the view is created.
 */
public class CornerListFragment extends BaseForAllDetailsFragment {

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;

    private static final float FONT_SIZE_SMALL = 12.0F;

    private static final float FONT_SIZE_MEDIUM = 16.0F;

    private static final float FONT_SIZE_LARGE = 16.0F;

    /**
     * Model name and description sent for move content; startMoveContentFetch passes the same
     * literal values.
     */
    private static final String ODEKAKE_MN = "odekake-mn";

    private static final String ODEKAKE_MD = "odekake-md";

    /**
     * Fallback model name and description for a DeviceType.NASNE record without DeviceInfo,
     * matching the literals in fetchForRecordedDevice.
     */
    private static final String NONDLNA_MN = "nondlna-mn";

    private static final String NONDLNA_MD = "nondlna-md";

    /**
     * Service id sent when the stored one is empty or not SERVICE_ID_LENGTH characters long;
     * startPostMetaFetch writes the same values as literals.
     */
    private static final String DEFAULT_SERVICE_ID = "0000";

    private static final int SERVICE_ID_LENGTH = 6;

    /**
     * Delay and period of the scene timer, matching the 1000L literals in startSceneTimer.
     */
    private static final long SCENE_TIMER_PERIOD_MS = 1000L;

    static final String TAG = CornerListFragment.class.getSimpleName();

    /**
     * Running post-meta request, kept so onDetach can cancel it.
     */
    private AsyncTask<Void, Void, PostMetaResult> fetchTask;

    /**
     * Last error from a fetch or from showError; the logging methods fall back to a fresh
     * UNKNOWN_ERROR status while it is null.
     */
    private PostMetaError postMetaError;

    private View progressView;

    private View errorFrame;

    private TextView errorText;

    private TextView helpLink;

    /**
     * These views and the adapter are package-visible so other classes in this package can reach
     * them.
     */
    ListView sceneList;

    CornerListAdapter adapter;

    View cornerListFrame;

    View creditFooter;

    View creditLayout;

    Calendar calendar;

    /**
     * Cached footer height in pixels; -1 means getFooterHeight has not computed it yet.
     */
    private int footerHeight;

    /**
     * Id used to look up the content and its device record; set only after the lookup in
     * onCreateView succeeds.
     */
    private String contentId;

    private DeviceType deviceType;

    private RecContentInfo contentInfo;

    /**
     * Start date actually sent in the last request, reused by every log entry.
     */
    private String startTime;

    private Timer sceneTimer;

    /**
     * Result holding the scenes; set only after a fetch returned at least one scene, and
     * updateCurrentScene does nothing before that.
     */
    private PostMetaResult postMeta;

    int currentSceneCount;

    /**
     * Index of the highlighted scene, or -1 when none is highlighted.
     */
    int currentSceneIndex;

    /**
     * Must be set before onCreateView, which reads it to pick the content id; fetchContent reads
     * it again to pick the request path.
     */
    private boolean isMoveContent;

    /**
     * True only after the last fetch produced scenes; startPostMetaFetch clears it and
     * logTabOpened logs nothing while it is false.
     */
    private boolean hasScenes;

    PlayerControllerProxy playerProxy;

    /**
     * When true, retryFetchIfNeeded starts the whole fetch again; onCreateView and
     * fetchForRecordedDevice clear it.
     */
    boolean retryPending;

    private View.OnLayoutChangeListener layoutChangeListener;

    private PlayerDialogFragment.Listener dialogCallback;

    // Entry points used by the helper classes of this package.
    static void dispatchUpdateCurrentScene(CornerListFragment fragment, int position) {
        fragment.updateCurrentScene(position);
    }

    static void dispatchShowErrorStatus(CornerListFragment fragment, PostMetaError.PostMetaErrorStatus status) {
        fragment.showErrorStatus(status);
    }

    static void dispatchFetchCompleted(CornerListFragment fragment, PostMetaResult result, PostMetaError error) {
        fragment.onFetchCompleted(result, error);
    }

    static void dispatchLogChapterOpened(CornerListFragment fragment, SceneInfo sceneInfo) {
        fragment.logChapterOpened(sceneInfo);
    }

    /**
     * Should be set before the fetch starts: isOnPlayerDevice, getLaunchType and every logging
     * method read it, and with null the request reports not on a player device and no log is
     * written.
     */
    public void setPlayerProxy(final PlayerControllerProxy playerProxy) {
        this.playerProxy = playerProxy;
    }

    public void setMoveContent(final boolean moveContent) {
        this.isMoveContent = moveContent;
    }

    /**
     * Starts with no highlighted scene and no cached footer height, both marked by -1; the layout
     * and dialog handlers are created once per fragment and keep a reference to it.
     */
    public CornerListFragment() {
        this.currentSceneCount = 0;
        this.currentSceneIndex = -1;
        this.footerHeight = -1;
        this.isMoveContent = false;
        this.hasScenes = false;
        this.retryPending = false;
        this.layoutChangeListener = new LayoutChangeHandler(this);
        this.dialogCallback = new DialogCallback(this);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        DebugLog.d(CornerListFragment.TAG, "onCreate");
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        DebugLog.d(CornerListFragment.TAG, "onCreateView");
        super.onCreateView(layoutInflater, viewGroup, bundle);
        final View inflate = layoutInflater.inflate(R.layout.cornerlist_fragment, viewGroup, false);
        final Bundle arguments = this.getArguments();
        // Without arguments the inflated view is returned as is: no view fields are bound and no
        // fetch starts.
        if (arguments == null) {
            DebugLog.d(CornerListFragment.TAG, "no data.");
        }
        else {
            this.hasScenes = false;
            this.retryPending = false;
            final int infoId = arguments.getInt("ARG_INFO_ID");
            String contentId = arguments.getString("ARG_UUID");
            // Move content is looked up under a fixed id instead of the ARG_UUID value, and that
            // id also becomes contentId.
            if (this.isMoveContent) {
                contentId = "00000000-0000-0000-0000-000000000000";
            }
            this.errorFrame = inflate.findViewById(R.id.error_frame);
            this.errorText = (TextView)inflate.findViewById(R.id.error_text);
            this.helpLink = (TextView)inflate.findViewById(R.id.help_link);
            this.progressView = inflate.findViewById(R.id.corner_progress);
            this.sceneList = (ListView)inflate.findViewById(R.id.corner_list);
            this.creditLayout = inflate.findViewById(R.id.credit_layout);
            this.cornerListFrame = inflate.findViewById(R.id.corner_list_frame);
            (this.creditFooter = layoutInflater.inflate(R.layout.cornerlist_credit_footer, null)).setVisibility(View.GONE);
            this.sceneList.addFooterView(this.creditFooter, null, false);
            this.currentSceneCount = 0;
            // The same list instance is given to both the adapter and the click handler.
            final ArrayList<SceneInfo> list = new ArrayList<>();
            this.adapter = new CornerListAdapter(inflate.getContext(), R.layout.content_scene_list_item, list);
            this.sceneList.setAdapter(this.adapter);
            this.sceneList.setOnItemClickListener(new ItemClickHandler(this, list));
            this.sceneList.addOnLayoutChangeListener(this.layoutChangeListener);
            // An empty id or content missing from the store gives null here and an UNKNOWN_ERROR
            // screen without any request.
            final RecContentInfo recContentInfo = this.getRecContentInfo(contentId, infoId);
            if (recContentInfo == null) {
                this.showErrorStatus(PostMetaError.PostMetaErrorStatus.UNKNOWN_ERROR);
            }
            else {
                this.contentId = contentId;
                this.contentInfo = recContentInfo;
                this.fetchContent();
            }
        }
        return inflate;
    }

    /**
     * Returns null without querying the store when the id is empty.
     */
    private RecContentInfo getRecContentInfo(final String s, final int n) {
        RecContentInfo info = null;
        if (!TextUtils.isEmpty(s)) {
            info = ((TvSideView)this.getActivity().getApplicationContext()).getRecContentStore().getRecContentInfo(s, n);
        }
        return info;
    }

    /**
     * An IllegalArgumentException from the manager is printed and turned into null, which
     * fetchContent shows as UNKNOWN_ERROR.
     */
    private DeviceRecord getDeviceRecord(final String uuid) {
        DeviceRecord record;
        try {
            record = ((TvSideView)this.getActivity().getApplication()).getDeviceRecordManager().getDeviceRecord(uuid);
        }
        catch (IllegalArgumentException ex) {
            DebugLog.printStackTrace(ex);
            record = null;
        }
        return record;
    }

    /**
     * Shows the spinner first so each exit below replaces it with an error or, later, the list.
     * Checks run in order: content present, network connected, move content, device record, client
     * type. Only DEDICATED_CHANTORU and HYBRID_CHANTORU_XSRS clients go on to
     * fetchForRecordedDevice; a null or any other client type ends in UNKNOWN_ERROR.
     */
    private void fetchContent() {
        this.showLoading();
        if (TextUtils.isEmpty(this.contentId) || this.contentInfo == null) {
            this.showErrorStatus(PostMetaError.PostMetaErrorStatus.UNKNOWN_ERROR);
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this.getActivity().getApplicationContext())) {
            this.showErrorStatus(PostMetaError.PostMetaErrorStatus.NETWORK_NO_CONNECTION_ERROR);
            return;
        }
        // Move content skips the device record lookup, since its device type comes from the stored
        // device name.
        if (this.isMoveContent) {
            DebugLog.d(CornerListFragment.TAG, "fetch for move content");
            this.startMoveContentFetch(this.contentInfo);
            return;
        }
        final DeviceRecord deviceRecord = this.getDeviceRecord(this.contentId);
        if (deviceRecord == null) {
            this.showErrorStatus(PostMetaError.PostMetaErrorStatus.UNKNOWN_ERROR);
            return;
        }
        // Stored here so the log entries written after the fetch carry the device type.
        this.deviceType = deviceRecord.getDeviceType();
        final ClientType clientType = deviceRecord.getClientType();
        if (clientType == null) {
            this.showErrorStatus(PostMetaError.PostMetaErrorStatus.UNKNOWN_ERROR);
            return;
        }
        switch (clientType) {
            case DEDICATED_CHANTORU:
            case HYBRID_CHANTORU_XSRS: {
                this.fetchForRecordedDevice(this.contentId, this.contentInfo, deviceRecord);
                return;
            }
            default: {
                this.showErrorStatus(PostMetaError.PostMetaErrorStatus.UNKNOWN_ERROR);
                return;
            }
        }
    }

    /**
     * Builds one PostMetaRequest from content, device and client info and runs it on
     * ThreadPoolExecutorWrapper.EXECUTOR, keeping the task in fetchTask. The list, n, s and s2 are
     * sent as chapters, edit count, model name and model description. hasScenes is cleared first
     * so a new request never reports scenes from an older one.
     */
    final void startPostMetaFetch(final RecContentInfo recContentInfo, String startDate, final List<Integer> list, final int n, final DeviceType deviceType, final String s, final String s2) {
        DebugLog.i(CornerListFragment.TAG, "start date : " + startDate);
        this.hasScenes = false;
        final String channelName = recContentInfo.getChannelName();
        final int broadcastType = recContentInfo.getBroadcastType();
        final String rawServiceId = recContentInfo.getServiceId();
        String serviceId;
        // A six character service id carries a two character prefix that is not sent.
        if (!TextUtils.isEmpty(rawServiceId) && rawServiceId.length() == 6) {
            // For example "12abcd" keeps "abcd" before Strings.toUpperCaseEngCheck; an empty id or
            // one of any other length sends "0000".
            serviceId = Strings.toUpperCaseEngCheck(rawServiceId.substring(2));
        }
        else {
            serviceId = "0000";
        }
        DebugLog.d(CornerListFragment.TAG, "ServiceID : " + serviceId);
        final PostMetaClient instance = PostMetaClient.getInstance();
        // An empty start date falls back to the content's start date time, and the value used is
        // kept in startTime for the logs.
        if (TextUtils.isEmpty(startDate)) {
            startDate = recContentInfo.getStartDateTime();
        }
        this.startTime = startDate;
        // Multiplied as int, so 1800 becomes 1800000; values above 2147483 wrap around.
        final int n2 = recContentInfo.getDuration() * 1000;
        final PostMetaContentInfo contentParam = new PostMetaContentInfo();
        contentParam.setBroadcastType(broadcastType);
        contentParam.setChannelName(channelName);
        contentParam.setChapters(list);
        contentParam.setDuration(n2);
        contentParam.setEditCount(n);
        contentParam.setServiceId(serviceId);
        contentParam.setStartDate(startDate);
        final PostMetaDeviceInfo deviceParam = new PostMetaDeviceInfo();
        deviceParam.setDeviceType(deviceType);
        deviceParam.setModelDescription(s2);
        deviceParam.setModelName(s);
        // True only for the MOVED_CONTENT, TVS_PLAYER and SOMC_PLAYER display types of the player
        // proxy.
        final boolean onPlayerDevice = this.isOnPlayerDevice();
        final PostMetaClientInfo clientParam = new PostMetaClientInfo();
        clientParam.setOnPlayerDevice(onPlayerDevice);
        clientParam.setPhoneScreen(ScreenUtil.isPhoneScreen(this.getActivity()));
        // getClientId may create and save a new id here on first use.
        clientParam.setClientId(this.getClientId());
        this.fetchTask = new MetaFetchTask(this, instance, new PostMetaRequest(contentParam, deviceParam, clientParam)).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR, new Void[0]);
    }

    /**
     * Ignored once the fragment has no activity, since the views and resources it touches would be
     * gone. The retrieval log is written before the result is checked, so failures are logged too.
     * A success with a null result, null scenes or zero scenes shows CONTENT_NO_SCENE_ERROR
     * instead of an empty list.
     */
    private void onFetchCompleted(final PostMetaResult postMeta, final PostMetaError postMetaError) {
        if (this.getActivity() != null) {
            this.postMetaError = postMetaError;
            this.logRetrieval();
            if (!postMetaError.isSuccess()) {
                DebugLog.i(CornerListFragment.TAG, "error : " + postMetaError.getErrorCode());
                this.showError(postMetaError);
                return;
            }
            if (postMeta != null && postMeta.getScenes() != null && postMeta.getScenes().size() != 0) {
                this.hasScenes = true;
                this.postMeta = postMeta;
                this.showSceneList();
                final List<SceneInfo> scenes = postMeta.getScenes();
                DebugLog.i(CornerListFragment.TAG, "onCompletion");
                DebugLog.i(CornerListFragment.TAG, "scene size : " + scenes.size());
                // Scenes are appended to what the adapter already holds; it was created empty in
                // onCreateView.
                this.adapter.addAll(scenes);
                this.adapter.notifyDataSetChanged();
                return;
            }
            this.showErrorStatus(PostMetaError.PostMetaErrorStatus.CONTENT_NO_SCENE_ERROR);
        }
    }

    /**
     * Move content needs a stored device name; without one it shows
     * CONTENT_NOT_SUPPORT_MOVE_CONTENT. The device type is derived from that name, and for
     * DeviceType.NASNE the content start date time replaces the move start date. No chapter list
     * is sent, and the edit count comes from the content.
     */
    private void startMoveContentFetch(final RecContentInfo recContentInfo) {
        final String moveStartDate = recContentInfo.getMoveStartDate();
        final int editCount = recContentInfo.getEditCount();
        final String deviceName = recContentInfo.getDeviceName();
        DebugLog.d(CornerListFragment.TAG, "device name : " + deviceName);
        DebugLog.d(CornerListFragment.TAG, "start date time : " + recContentInfo.getStartDateTime());
        DebugLog.d(CornerListFragment.TAG, "edit count : " + editCount);
        if (TextUtils.isEmpty(deviceName)) {
            this.showErrorStatus(PostMetaError.PostMetaErrorStatus.CONTENT_NOT_SUPPORT_MOVE_CONTENT);
            return;
        }
        final DeviceType deviceType = DeviceType.getType(recContentInfo.getDeviceName());
        String startDate = moveStartDate;
        if (DeviceType.NASNE.equals(deviceType)) {
            DebugLog.d(CornerListFragment.TAG, "nasne start date : " + moveStartDate);
            startDate = recContentInfo.getStartDateTime();
        }
        this.deviceType = deviceType;
        this.startPostMetaFetch(recContentInfo, startDate, null, editCount, deviceType, "odekake-mn", "odekake-md");
    }

    /**
     * A DeviceType.NASNE record goes straight to the request with an edit count of 0 and the
     * DeviceInfo model name and description, or the fallback literals when DeviceInfo is null. Any
     * other device first has its details fetched by object id, with a RecordDeviceCallback holding
     * the record and content info for the result.
     */
    private void fetchForRecordedDevice(final String s, final RecContentInfo recContentInfo, final DeviceRecord deviceRecord) {
        final DeviceType deviceType = deviceRecord.getDeviceType();
        if (DeviceType.NASNE.equals(deviceType)) {
            String modelName = "nondlna-mn";
            String modelDescription = "nondlna-md";
            final DeviceInfo deviceInfo = deviceRecord.getDeviceInfo();
            if (deviceInfo != null) {
                modelName = deviceInfo.modelName;
                modelDescription = deviceInfo.modelDescription;
            }
            this.startPostMetaFetch(recContentInfo, recContentInfo.getStartDateTime(), null, 0, deviceType, modelName, modelDescription);
            return;
        }
        final ContentDetailFetcher fetcher = ContentDetailFetcher.getInstance(this.getActivity().getApplicationContext());
        final String objectId = recContentInfo.getObjectId();
        this.retryPending = false;
        fetcher.fetch(s, objectId, new RecordDeviceCallback(this, deviceRecord, recContentInfo));
    }

    @Override
    public void onDestroyView() {
        DebugLog.d(CornerListFragment.TAG, "onDestroyView()");
        // Stops the scene timer so it does not keep running once the list is gone.
        this.stopSceneTimer();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        DebugLog.d(CornerListFragment.TAG, "onDetach");
        // cancel(true) may interrupt the worker thread of a request still running.
        if (this.fetchTask != null) {
            this.fetchTask.cancel(true);
            DebugLog.d(CornerListFragment.TAG, "fetch post meta task cancel.");
        }
        super.onDetach();
    }

    /**
     * The three show methods switch the progress, error, list and credit views as one group and do
     * nothing once the view is reported destroyed.
     */
    private void showLoading() {
        if (!this.isViewDestroyed()) {
            this.progressView.setVisibility(View.VISIBLE);
            this.errorFrame.setVisibility(View.GONE);
            this.sceneList.setVisibility(View.GONE);
            this.creditLayout.setVisibility(View.GONE);
        }
    }

    private void showErrorFrame() {
        if (!this.isViewDestroyed()) {
            this.errorFrame.setVisibility(View.VISIBLE);
            this.progressView.setVisibility(View.GONE);
            this.sceneList.setVisibility(View.GONE);
            this.creditLayout.setVisibility(View.GONE);
        }
    }

    private void showSceneList() {
        if (!this.isViewDestroyed()) {
            this.sceneList.setVisibility(View.VISIBLE);
            this.progressView.setVisibility(View.GONE);
            this.errorFrame.setVisibility(View.GONE);
            this.creditLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a non-daemon timer whose SceneTimerTask first runs after one second and then every
     * second; a call while a timer exists does nothing.
     */
    public void startSceneTimer() {
        if (this.sceneTimer == null) {
            (this.sceneTimer = new Timer(false)).schedule(new SceneTimerTask(this), 1000L, 1000L);
        }
    }

    /**
     * Cancels the timer, clears the highlight by giving the adapter index -1 and redraws; does
     * nothing when no timer exists.
     */
    public void stopSceneTimer() {
        if (this.sceneTimer != null) {
            this.sceneTimer.cancel();
            this.sceneTimer = null;
            this.currentSceneIndex = -1;
            this.adapter.setCurrentPosition(this.currentSceneIndex);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the scene to highlight for position n by comparing it with each SceneInfo.getTime().
     * For times 0, 120 and 300 and n = 150, the loop counts two scenes and stops at 300, giving
     * index 1. A position before the first scene counts zero and is clamped to index 0. The UI
     * update is posted with runOnUiThread only when the index changes, so repeated calls for the
     * same scene do no work.
     */
    private void updateCurrentScene(final int n) {
        if (this.postMeta != null) {
            if (this.getActivity() == null) {
                return;
            }
            final List<SceneInfo> scenes = this.postMeta.getScenes();
            if (scenes == null) {
                return;
            }
            // Index of the last scene that starts at or before the given position.
            final Iterator<SceneInfo> iterator = scenes.iterator();
            int n2 = 0;
            // The loop stops at the first scene starting after n, so the result holds only when
            // scenes are in ascending time order.
            while (iterator.hasNext() && iterator.next().getTime() <= n) {
                ++n2;
            }
            int n3 = n2 - 1;
            if (n3 < 0) {
                n3 = 0;
            }
            if (this.currentSceneIndex != n3) {
                this.currentSceneIndex = n3;
                this.getActivity().runOnUiThread(new SceneUpdateRunnable(this));
                return;
            }
        }
    }

    /**
     * Returns 0 without caching when there is no activity. Otherwise the first result is cached:
     * density 2.0 and scaledDensity 2.0 give 64 + 24 + 0.5 = 88.5, truncated to 88 pixels.
     */
    final int getFooterHeight() {
        int footer;
        if (this.getActivity() == null) {
            footer = 0;
        }
        else if (this.footerHeight != -1) {
            footer = this.footerHeight;
        }
        else {
            // 32dp plus 12sp, rounded.
            footer = (int)(this.getActivity().getResources().getDisplayMetrics().density * 32.0F
                    + this.getActivity().getResources().getDisplayMetrics().scaledDensity * 12.0F + 0.5F);
            DebugLog.i(CornerListFragment.TAG, "footer height : " + footer);
            this.footerHeight = footer;
        }
        return footer;
    }

    /**
     * Sets the message from the error's resource id and switches to the error frame. A non-empty
     * help url turns the whole more-info text into a link: the pattern compiled from that text
     * matches it, and clicks go to a LinkClickHandler holding the url. Without a url the help link
     * is hidden.
     */
    private void showError(final PostMetaError postMetaError) {
        this.postMetaError = postMetaError;
        if (this.errorText != null) {
            this.errorText.setText(this.getResourceString(this.postMetaError.getMessageResId()));
        }
        this.showErrorFrame();
        final String helpUrl = this.postMetaError.getHelpUrl();
        if (!TextUtils.isEmpty(helpUrl) && this.helpLink != null) {
            final String string = this.getActivity().getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_MORE_INFO);
            this.helpLink.setText(string);
            Linkify.addLinks(this.helpLink, Pattern.compile(string), helpUrl, null, new LinkClickHandler(this, helpUrl));
            this.helpLink.setVisibility(View.VISIBLE);
            return;
        }
        this.helpLink.setVisibility(View.GONE);
    }

    /**
     * Wraps a status in a fresh PostMetaError so local failures reuse showError.
     */
    private void showErrorStatus(final PostMetaError.PostMetaErrorStatus postMetaErrorStatus) {
        final PostMetaError error = new PostMetaError();
        error.setStatus(postMetaErrorStatus);
        this.showError(error);
    }

    private String getResourceString(final int n) {
        return this.getResources().getString(n);
    }

    private boolean isOnPlayerDevice() {
        boolean onPlayer = false;
        if (this.playerProxy != null) {
            final PlayerControllerProxy.DisplayDeviceType type = this.playerProxy.getDisplayDeviceType();
            if (type != null) {
                switch (type) {
                    case MOVED_CONTENT:
                    case TVS_PLAYER:
                    case SOMC_PLAYER:
                        onPlayer = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return onPlayer;
    }

    /**
     * Returns the stored client id, creating a random UUID and saving it on first use so later
     * requests send the same id; returns an empty string when there are no preferences.
     */
    private String getClientId() {
        final CommonPreferences preferences = ((CommonApplication)this.getActivity().getApplicationContext()).getCommonPreferences();
        String s;
        if (preferences == null) {
            s = "";
        }
        else {
            s = preferences.getClientId();
            if (TextUtils.isEmpty(s)) {
                s = UUID.randomUUID().toString();
                preferences.setClientId(s);
            }
        }
        return s;
    }

    /**
     * Maps MOVED_CONTENT to Odekake, TVS_PLAYER, NO_PLAYER and SOMC_PLAYER to PlayOnMobile, XSRS
     * and CHANTORU to PlayOnMainUnit, and DMC to DLNA; no proxy, a null type or any other type
     * gives null.
     */
    private LaunchType getLaunchType() {
        LaunchType launchType = null;
        if (this.playerProxy != null) {
            final PlayerControllerProxy.DisplayDeviceType type = this.playerProxy.getDisplayDeviceType();
            if (type != null) {
                switch (type) {
                    case MOVED_CONTENT: {
                        launchType = LaunchType.Odekake;
                        break;
                    }
                    case TVS_PLAYER:
                    case NO_PLAYER:
                    case SOMC_PLAYER: {
                        return LaunchType.PlayOnMobile;
                    }
                    case XSRS:
                    case CHANTORU: {
                        return LaunchType.PlayOnMainUnit;
                    }
                    case DMC: {
                        return LaunchType.DLNA;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        return launchType;
    }

    /**
     * Writes one retrieval log per completed fetch when a player proxy is set, using the content
     * fields, startTime, deviceType and the error code of postMetaError, or of a fresh
     * UNKNOWN_ERROR when none is recorded.
     */
    private void logRetrieval() {
        if (this.playerProxy != null) {
            final ActivityLogger logger = ((TvSideView)this.getActivity().getApplication()).getActivityLogger();
            final LaunchType launchType = this.getLaunchType();
            final String genre = this.contentInfo.getGenre();
            final String title = this.contentInfo.getTitle();
            final String startTime = this.startTime;
            final String duration = String.valueOf(this.contentInfo.getDuration());
            final String serviceId = this.contentInfo.getServiceId();
            DebugLog.d(CornerListFragment.TAG, "addMokujiRetrievalLog");
            DebugLog.d(CornerListFragment.TAG, "launchType : " + launchType);
            DebugLog.d(CornerListFragment.TAG, "genre : " + genre);
            DebugLog.d(CornerListFragment.TAG, "title : " + title);
            DebugLog.d(CornerListFragment.TAG, "startTime : " + startTime);
            DebugLog.d(CornerListFragment.TAG, "duration : " + duration);
            DebugLog.d(CornerListFragment.TAG, "serviceId : " + serviceId);
            PostMetaError postMetaError;
            if (this.postMetaError == null) {
                postMetaError = new PostMetaError();
                postMetaError.setStatus(PostMetaError.PostMetaErrorStatus.UNKNOWN_ERROR);
            }
            else {
                postMetaError = this.postMetaError;
            }
            logger.addMokujiRetrievalLog(launchType, this.deviceType, genre, title, startTime, duration, serviceId, postMetaError.getErrorCode());
        }
    }

    /**
     * Logs only when the proxy, content, activity and device type are present and the last fetch
     * produced scenes, so a failed or pending fetch leaves no entry.
     */
    public void logTabOpened() {
        if (this.playerProxy != null && this.contentInfo != null && this.getActivity() != null && this.deviceType != null && this.hasScenes) {
            final ActivityLogger logger = ((TvSideView)this.getActivity().getApplication()).getActivityLogger();
            final LaunchType launchType = this.getLaunchType();
            final String genre = this.contentInfo.getGenre();
            final String title = this.contentInfo.getTitle();
            final String startTime = this.startTime;
            final String duration = String.valueOf(this.contentInfo.getDuration());
            final String serviceId = this.contentInfo.getServiceId();
            PostMetaError postMetaError;
            if (this.postMetaError == null) {
                postMetaError = new PostMetaError();
                postMetaError.setStatus(PostMetaError.PostMetaErrorStatus.UNKNOWN_ERROR);
            }
            else {
                postMetaError = this.postMetaError;
            }
            DebugLog.d(CornerListFragment.TAG, "addMokujiTabOpenedLog");
            DebugLog.d(CornerListFragment.TAG, "launchType : " + launchType);
            DebugLog.d(CornerListFragment.TAG, "genre : " + genre);
            DebugLog.d(CornerListFragment.TAG, "title : " + title);
            DebugLog.d(CornerListFragment.TAG, "startTime : " + startTime);
            DebugLog.d(CornerListFragment.TAG, "duration : " + duration);
            DebugLog.d(CornerListFragment.TAG, "serviceId : " + serviceId);
            DebugLog.d(CornerListFragment.TAG, "error : " + postMetaError.getErrorCode());
            logger.addMokujiTabOpenedLog(launchType, this.deviceType, genre, title, startTime, duration, serviceId, postMetaError.getErrorCode());
        }
    }

    /**
     * Logs a chapter launch with the chapter's title and time. The player type is PlayerPlugin for
     * TVS_PLAYER, Movies for SOMC_PLAYER and Other for any other or null display type.
     */
    private void logChapterOpened(final SceneInfo sceneInfo) {
        if (this.playerProxy != null && this.getActivity() != null) {
            final PlayerControllerProxy.DisplayDeviceType displayDeviceType = this.playerProxy.getDisplayDeviceType();
            final LaunchType launchType = this.getLaunchType();
            final String genre = this.contentInfo.getGenre();
            final String title = this.contentInfo.getTitle();
            final String startTime = this.startTime;
            final String duration = String.valueOf(this.contentInfo.getDuration());
            final String serviceId = this.contentInfo.getServiceId();
            final String chapterTitle = sceneInfo.getTitle();
            final String launchTime = String.valueOf(sceneInfo.getTime());
            PlayerType playerType;
            if (displayDeviceType == null) {
                playerType = PlayerType.Other;
            }
            else {
                switch (displayDeviceType) {
                    default: {
                        playerType = PlayerType.Other;
                        break;
                    }
                    case TVS_PLAYER: {
                        playerType = PlayerType.PlayerPlugin;
                        break;
                    }
                    case SOMC_PLAYER: {
                        playerType = PlayerType.Movies;
                        break;
                    }
                }
            }
            DebugLog.d(CornerListFragment.TAG, "addMokujiTabOpenedLog");
            DebugLog.d(CornerListFragment.TAG, "launchType : " + launchType);
            DebugLog.d(CornerListFragment.TAG, "playType : " + playerType);
            DebugLog.d(CornerListFragment.TAG, "genre : " + genre);
            DebugLog.d(CornerListFragment.TAG, "title : " + title);
            DebugLog.d(CornerListFragment.TAG, "startTime : " + startTime);
            DebugLog.d(CornerListFragment.TAG, "duration : " + duration);
            DebugLog.d(CornerListFragment.TAG, "serviceId : " + serviceId);
            DebugLog.d(CornerListFragment.TAG, "chapterTitle : " + chapterTitle);
            DebugLog.d(CornerListFragment.TAG, "launchTime : " + launchTime);
            ((TvSideView)this.getActivity().getApplication()).getActivityLogger().addMokujiChapterLaunchLog(launchType, playerType, this.deviceType, genre, title, chapterTitle, startTime, duration, serviceId, launchTime);
        }
    }

    public boolean hasScenes() {
        return this.hasScenes;
    }

    /**
     * Restarts fetchContent only while attached, with a live view and retryPending set; otherwise
     * it does nothing.
     */
    public void retryFetchIfNeeded() {
        DebugLog.d(CornerListFragment.TAG, "checkAndRetryStartingFetchingPostMetaFlow");
        if (this.getActivity() != null && !this.isViewDestroyed() && this.retryPending) {
            DebugLog.d(CornerListFragment.TAG, "fetch post meta again.");
            this.fetchContent();
        }
    }
}
