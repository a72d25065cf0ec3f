/*
 * Shows the detail screen for one TV airing: a tabbed pager of program information and a function
 * bar for watching, recording, sharing and choosing a playback device. onCreate reads the
 * arguments. onCreateView resolves the channel's broadcasting type, and that type picks the
 * sky-channel and IP-broadcast paths. onResume either rechecks viewing permission for program info
 * it already holds or starts a detail fetch. Fetch outcomes go back through postResult onto
 * handler2, where handleProgramResult fills the function bar and pager; a background task then
 * adds recommendations and forces the tabs to reload. Permission replies either open the video
 * player or wait, and a live airing arms an alarm that asks for permission again every hour.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.draratro.beamly.R;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.EpgMetaInfo;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.GridProgramService;
import com.draratro.tvsideview.common.device.DeviceRecordUtil2;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.helper.EpgContextHelper;
import com.draratro.tvsideview.common.player.PlayerSessionManager;
import com.draratro.tvsideview.common.player.SomcPlayerSupportManager;
import com.draratro.tvsideview.common.sg25auth.Sg25Auth;
import com.draratro.tvsideview.common.util.DeviceTypeUtil;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.NetworkTypeUtil;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.DetailViewPagerBaseFragment;
import com.draratro.tvsideview.functions.DeviceStore;
import com.draratro.tvsideview.functions.brightcoveplayer.BrightcoveVideoPlayer;
import com.draratro.tvsideview.functions.brightcoveplayer.VideoPlayerErrorDialog;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmrValidityCheckerTask;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceInfo;
import com.draratro.tvsideview.functions.epg.watch.EpgLiveTunerChecker;
import com.draratro.tvsideview.functions.epg.watch.MobilePlayerAvailability;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.ResultCodeMessages;
import com.draratro.tvsideview.util.SyncRefresher;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.txp.csx.dradatec.DradaTecDetailClient;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.data.program.IProgramDao;
import com.draratro.txp.data.program.ProgramDaoRequest;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ProgramDetailTabsFragment extends DetailViewPagerBaseFragment implements EpgDetailPresenter.EpgDetailListener {
    private static final int ONE_HOUR_SECONDS = 3600;
    /**
     * Five minutes in milliseconds; fetchProgramList uses it as the step when it rounds the
     * current time down.
     */
    private static final int FIVE_MINUTES_MS = 300000;
    static final String TAG3 = ProgramDetailTabsFragment.class.getSimpleName();
    /**
     * Built by shareContent, loadDedicatedDevices, setupNoDeviceState or isLiveNow; isWatchable2
     * treats a null selector as not watchable.
     */
    MobilePlayerAvailability deviceSelector;
    ParceAiring airing;
    String airingId;
    String channelSignal;
    String channelNumber;
    DmcPelneRaManager dmcPelneRaManager;
    /**
     * Created in onCreate on the thread that calls it; postResult posts every fetch outcome here,
     * so handleProgramResult runs on that thread and not on the listener's thread.
     */
    Handler handler2;
    /**
     * Overwritten as a side effect of each lookupBroadcastingType call; handlePlayPermission reads
     * the channel id, number and name for the player from it.
     */
    private EpgChannel epgChannel;
    private EpgChannelCache epgChannelCache;
    /**
     * Tab to restore: the adapter's initial position when the adapter is built, then the current
     * page saved in onPause; it is applied only on the first successful load.
     */
    private int selectedTabIndex;

    ProgramDetailPagerAdapter pagerAdapter;
    private SyncRefresher syncRefresher;
    /**
     * Set by RecommendationTask once its attempt ends, even when the request threw, and passed to
     * the adapter on every updatePager call.
     */
    private boolean recommendationsLoaded;
    private boolean isSkyChannel;
    private boolean isIpBroadcast;
    /**
     * Both flags are recomputed in runPendingMenuActions; isAiringNow is also true in live regions
     * and is the value isTabsEnabled returns.
     */
    private boolean showLive;
    private boolean isAiringNow;
    private AccountExpiryReceiver accountExpiryReceiver;

    private MetaProgramInfo programInfo = null;
    private String programId;
    private ProgressDialog progressDialog;
    private ProgressDialog waitDialog;
    private String title;
    /**
     * Cleared after the first successful result, so later reloads keep whatever tab the user is on
     * instead of jumping back to selectedTabIndex.
     */
    private boolean isFirstLoad = true;

    /**
     * Permission presenter that is given this fragment as its listener; its answers arrive in
     * onPermissionResponse, and activity results are forwarded to it from onActivityResult.
     */
    EpgDetailPresenter ratingHelper = new EpgDetailPresenter(this);

    ActionLogger actionLogger = ActionLogger.getInstance();
    private TVSideViewActionLogger.Placement placement;
    private String serviceId;
    private String toppicksServiceId;

    /**
     * Starts true so the first onResume announces; onConfigurationChanged sets it false so the
     * resume after a rotation skips one announcement.
     */
    private boolean skipAccessibilityAnnounce = true;

    /**
     * Builds the view in a fixed order: the broadcasting type first, then the live flags, the
     * function bar buttons, and last the pager, which is given the adapter created just before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The type has to be known before setupButtons and createPagerAdapter2, which both read
        // isSkyChannel and isIpBroadcast; an unknown channel gives an empty type and leaves both
        // flags false.
        if (airing != null) {
            String type = lookupBroadcastingType(airing.getChannelId());
            if (!TextUtils.isEmpty(type)) {
                isSkyChannel = type.equals("SKP");
                isIpBroadcast = type.equals("AU_IP_BROADCAST");
            }
        }
        runPendingMenuActions();
        setupButtons();
        updateRecordButtons();
        // Has to run before setupPager, because createPagerAdapter hands the base class the
        // pagerAdapter field built here.
        createPagerAdapter2();
        setupPager(pagerAdapter, false);

        selectedTabIndex = pagerAdapter.getInitialPosition();

        // Checks in the background on the shared executor whether the last DMR device saved for
        // live viewing can still be used.
        new DmrValidityCheckerTask(fragmentActivity, new LastDmrDeviceInfo(fragmentActivity).load(LastDmrDeviceInfo.DmrDeviceInfoType.LIVE)).executeOnExecutor(ThreadPoolExecutorWrapper
                .EXECUTOR);

        return view;
    }

    /**
     * Recomputes whether the airing is live now and whether tabs are enabled; refreshProgramViews
     * calls it again each time program info is shown.
     */
    public void runPendingMenuActions() {
        showLive = isLiveNow();
        isAiringNow = (RegionUtils.isLiveRegion() || (showLive));
    }

    /**
     * Copies every argument into fields; a key that is not present leaves its field null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        airingId = args.getString("program_detail_airing_id_key");
        programId = args.getString("program_detail_program_id_key");
        title = args.getString("program_detail_title_key");
        airing = args.getParcelable("program_detail_airing_key");
        channelSignal = args.getString("program_channel_signal_key");
        channelNumber = args.getString("program_channel_number_key");
        placement = (TVSideViewActionLogger.Placement) args.getSerializable("placement");
        toppicksServiceId = args.getString("arg_service_id_of_toppicks_tab");
        serviceId = args.getString("arg_service_id_of_program");
    }

    /**
     * Returns the cached channel's broadcasting type, or an empty string when the channel is not
     * in the cache; each call replaces epgChannelCache and epgChannel.
     */
    private String lookupBroadcastingType(String channelId) {
        epgChannelCache = new EpgChannelCache(fragmentActivity);
        epgChannel = epgChannelCache.getEpgChannel(channelId);
        return (epgChannel != null ? epgChannel.getBroadcastingType() : "");
    }

    /**
     * Builds the adapter from the current arguments, programInfo and airing, and copies the sky
     * and IP flags into it; updatePager calls this again after onDestroyView has dropped the
     * adapter.
     */
    private void createPagerAdapter2() {
        pagerAdapter = new ProgramDetailPagerAdapter(getChildFragmentManager(), fragmentActivity, getArguments(), programInfo, airing);
        pagerAdapter.setSkyChannel(isSkyChannel);
        pagerAdapter.setIpBroadcast(isIpBroadcast);
        selectedTabIndex = pagerAdapter.getInitialPosition();
    }

    /**
     * Takes the application's DMC manager only when none is held yet. It reads the arguments
     * before fetchProgramList, which needs airing, and before the presenter is initialised.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG3, "onCreate");
        super.onCreate(savedInstanceState);

        handler2 = new Handler();

        if (dmcPelneRaManager == null) {
            dmcPelneRaManager = ((TvSideView) getActivity().getApplication()).getDmcPelneRaManager();
        }

        readArguments();

        if (isBroadcastPending()) {
            fetchProgramList();
        }

        ratingHelper.init();
    }

    /**
     * Starts a player preload when the saved preload UUID still points to a usable device;
     * otherwise it clears the UUID so it is not tried again.
     */
    @Override
    public void onStart() {
        Logger.debug(TAG3, "onStart");
        super.onStart();

        hideError();

        String uuid = PlayerSessionManager.getPreloadUuid();
        Logger.debug(TAG3, "uuid : " + uuid);
        // Preloading needs the device to be stored, the airing to be watchable, and the device's
        // IP-broadcast kind to match this channel's.
        if (isSameDeviceAvailable(uuid)) {
            Logger.debug(TAG3, "start preload");
            PlayerSessionManager switcher = ((TvSideView) getActivity().getApplication()).getPlayerSessionManager();
            // The session is cleared before the tuning target, signal and preload are set, so
            // nothing from an earlier airing carries over.
            switcher.clear();
            String channelId = airing.getChannelId();
            switcher.setTuningTarget(new com.draratro.tvsideview.common.tuning.TuningTarget(getActivity(), channelId));
            switcher.setChannelSignal(channelSignal);

            String tvPortalUrl = com.draratro.tvsideview.functions.detail.DetailUtil.getChannelUri(channelId, fragmentActivity);
            switcher.startPreload(uuid, tvPortalUrl, channelId, new PreloadListener(this));
        } else {
            PlayerSessionManager.setPreloadUuid(null);
        }
    }

    /**
     * Undoes what onResume set up: stops the sync refresher and unregisters the remote-key
     * receiver, and also drops the account expiry receiver when one was registered.
     */
    @Override
    public void onPause() {
        Logger.debug(TAG3, "onPause");
        syncRefresher.stop();
        if (accountExpiryReceiver != null) {
            // The field is nulled after unregistering, so a later pause does not unregister the
            // same receiver twice.
            getActivity().getApplicationContext().unregisterReceiver(accountExpiryReceiver);
            accountExpiryReceiver = null;
        }
        super.onPause();
        // Saves the visible tab so it can be restored when the pager is rebuilt.
        selectedTabIndex = getCurrentPage();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(fragmentActivity.getApplicationContext());
        lbm.unregisterReceiver(remoteKeyReceiver);
    }

    /**
     * Resets the player support state and redraws from any cached program info. Each resume
     * creates a new refresher and registers the remote-key receiver, matching the stop and
     * unregister in onPause.
     */
    @Override
    public void onResume() {
        Logger.debug(TAG3, "onResume");
        super.onResume();

        SomcPlayerSupportManager.getInstance().reset();
        refreshProgramViews();

        syncRefresher = new SyncRefresher(getHandler(), syncRunnable);
        syncRefresher.start();

        IntentFilter dmcFilter = new IntentFilter();
        dmcFilter.addAction("com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager.REMOTE_KEY_ACTION");
        LocalBroadcastManager dmcLbm = LocalBroadcastManager.getInstance(fragmentActivity.getApplicationContext());
        dmcLbm.registerReceiver(remoteKeyReceiver, dmcFilter);

        // With program info already held, only viewing permission is checked again; otherwise a
        // full load with a progress indicator starts.
        if (programInfo != null) {
            ratingHelper.checkPermission(airing.getChannelId(), programInfo.rating);
        } else {
            loadProgram(true);
        }

        // The hourly permission recheck is armed only for a live airing; onPause unregisters it.
        if (showLive) {
            startAccountExpiryWatch();
        }

        // Announcement for screen readers; after a rotation it is skipped once, see
        // skipAccessibilityAnnounce.
        announceTalkback();
    }

    /**
     * Asks the program DAO for this channel's listings over a window starting at the current
     * five-minute mark, and marks a fetch as pending until ProgramListCallback reports.
     */
    private void fetchProgramList() {
        Context context = getContext();
        IProgramDao dao = new com.draratro.tvsideview.common.epg.ProgramDaoProvider(context).getDefaultDao();
        List<String> channelIDs = new ArrayList<String>();
        channelIDs.add(airing.getChannelId());

        // start time rounded down to a 5-minute boundary
        long startTime = (System.currentTimeMillis() / FIVE_MINUTES_MS) * FIVE_MINUTES_MS;
        // Worked example: at 1,000,123,456 ms the integer division gives 3333 and the start
        // becomes 999,900,000. The length 4*60*60 is 14400, which is four hours when read as
        // seconds.
        long duration = 4 * 60 * 60L;
        ProgramDaoRequest request = new ProgramDaoRequest(channelIDs, startTime, duration);

        // While this flag is set, handlePlayPermission shows the wait dialog instead of starting
        // the player.
        fetchPending = true;
        dao.fetchProgramList(request, new ProgramListCallback(this));
    }

    /**
     * The adapter is dropped with the view, so the next updatePager call builds a new one against
     * the new child fragment manager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pagerAdapter = null;
    }

    @Override
    protected FragmentStatePagerAdapter createPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Releases the permission presenter and the DMC manager and resets the player support state;
     * the manager is nulled so onCreate can take the application's one again.
     */
    @Override
    public void onDestroy() {
        deviceSelector = null;
        programInfo = null;
        super.onDestroy();
        ratingHelper.release();

        if (dmcPelneRaManager != null) {
            dmcPelneRaManager.release();
            dmcPelneRaManager = null;
        }
        SomcPlayerSupportManager.getInstance().reset();
    }

    /**
     * Sharing is offered when either the base class or the device type allows it.
     */
    @Override
    protected boolean isShareSupported() {
        return (super.isShareSupported() || DeviceTypeUtil.isShareAvailable());
    }

    /**
     * Returns early until program info exists. It shares the airing under the program id, with a
     * title made of the title and the subtitle when there is one: "News" and "Late" give "News
     * Late", and a null subtitle gives just "News".
     */
    private void applyProgramInfo() {
        if (programInfo == null) {
            return;
        }

        String socialUrl = programInfo.social.tvPortalUrl;
        String title = programInfo.title + ((programInfo.subtitle != null) ? " " + programInfo.subtitle : "");
        shareAiring(programInfo.id, title, socialUrl, airing, getCategory());

        String imgUrl = null;
        if (programInfo.imageUrl != null) {
            imgUrl = programInfo.imageUrl.getMediumUrl();
        }

        if (airing != null) {
            // The airing handed to the function bar has to carry the airing id from the arguments.
            airing.setAiringId(airingId);
        }

        functionBar.setProgramInfo(programInfo.id, programInfo.title, programInfo.subtitle, imgUrl, socialUrl,
                airing, getCategory(), getSubCategory());
        setupRecordButton();

        Logger.debug(TAG3, "mChannelSignal = " + channelSignal);
    }

    /**
     * Package-private so the inner listeners can read it; it returns null until program info has
     * loaded.
     */
    final String getProgramId() {
        return (programInfo == null ? null : programInfo.id);
    }

    final String getCategory() {
        return (programInfo == null ? null : programInfo.getCategory());
    }

    private String getSubCategory() {
        return (programInfo == null ? null : programInfo.getSubCategory());
    }

    /**
     * Shares under the airing id with no airing or category; setupButtons uses it before the
     * program details are known.
     */
    private void updateSocialLink(String title, String social) {
        shareAiring(airingId, title, social, null, null);
    }

    /**
     * Resets the function bar from the arguments, then fills its device lists by one of three
     * exclusive paths: IP broadcast first, then a live airing, then the general device list.
     */
    private void setupButtons() {
        String title = getArguments().getString("program_detail_title_key");
        String subTitle = getArguments().getString("program_detail_subtitle_key");
        String googleUrl = "http://www.google.com/search?q=" + Uri.encode(title);
        // A web search for the title is used when there is no program info or it has no social
        // block; the title is URL-encoded, so "A&B" becomes "A%26B".
        String socialUrl = (programInfo != null && programInfo.social != null) ? programInfo.social.tvPortalUrl : googleUrl;

        functionBar.hideWatchButton();
        functionBar.setInfoClickListener(infoClickListener);
        functionBar.setupShareButton();
        updateSocialLink(title, socialUrl);
        functionBar.resetDeviceSelector();
        functionBar.setTitle(title, subTitle);
        functionBar.initActionRow();
        functionBar.initDetailRow();
        functionBar.initLinkRow();

        if (isIpBroadcast) {
            loadDedicatedDevices();
        } else if (showLive) {
            setupNoDeviceState();
        } else {
            shareContent();
        }
    }

    /**
     * Splits the stored watch devices into general and dedicated-IR lists for the function bar,
     * then decides whether mobile playback is offered and which device is preselected.
     */
    public void shareContent() {
        if (isViewDestroyed()) {
            return;
        }
        functionBar.resetDeviceSelector();

        List<DeviceRecord> devices = DeviceRecordUtil.getDevicesFor(fragmentActivity, DeviceRecordUtil.FuntionCategory.WATCH);
        // In streaming-only regions both device lists end up empty, and only mobile playback can
        // still be offered.
        if (RegionUtils.isStreamingOnlyRegion()) {
            devices.clear();
        }

        List<DeviceRecord> dedicatedDevices = new ArrayList<DeviceRecord>();
        List<DeviceRecord> generalDevices = new ArrayList<DeviceRecord>();

        for (DeviceRecord d : devices) {
            ClientType clientType = d.getClientType();
            Logger.debug(TAG3, "clientType : " + clientType);

            // The general list leaves out dedicated IR clients and the NASNE and KDDI_STB major
            // types; of these only the dedicated IR ones go to the IR list below.
            if (clientType == ClientType.DEDICATED_IR || d.getDeviceType().getMajorType() == MajorDeviceType.NASNE
                    || d.getDeviceType().getMajorType() == MajorDeviceType.KDDI_STB) {
                continue;
            }
            generalDevices.add(d);
        }

        functionBar.setWatchDevices(generalDevices);

        for (DeviceRecord d : devices) {
            ClientType clientType = d.getClientType();

            if (clientType == ClientType.DEDICATED_IR) {
                dedicatedDevices.add(d);
            }
        }

        functionBar.setIrDevices(dedicatedDevices);
        deviceSelector = new MobilePlayerAvailability(getActivity(), devices);
        DeviceStore deviceStore = new DeviceStore(fragmentActivity);
        String lastDevice = deviceStore.getLastDevice(1);
        // Mobile is offered when the selector can play this airing on the phone, or when a mobile
        // player exists and the channel is not a sky channel.
        if (deviceSelector.canPlayOnMobile(airing) || (deviceSelector.hasMobilePlayer() && !isSkyChannel)) {
            functionBar.setMobileAvailable(true);
            functionBar.setDmrAvailable(true, LastDmrDeviceInfo.DmrDeviceInfoType.LIVE);
            // Preselection: no saved device or "Mobile" picks mobile, "Dmr" loads the last live
            // DMR device, and any other value is used as the device id.
            if (lastDevice == null || lastDevice.equals("Mobile")) {
                functionBar.setLastDevice("Mobile");
            } else if (lastDevice.equals("Dmr")) {
                functionBar.setLastDmrDevice(new LastDmrDeviceInfo(fragmentActivity).load(LastDmrDeviceInfo.DmrDeviceInfoType.LIVE));
            } else {
                functionBar.setLastDevice(lastDevice);
            }
        } else {
            functionBar.setLastDevice(lastDevice);
        }
        functionBar.setDeviceSelectListener(new DeviceSelectListener(this));
    }

    /**
     * IP-broadcast path: only devices that DeviceRecordUtil2 marks as IP-broadcast feed the
     * selector, and mobile is always offered and preselected.
     */
    private void loadDedicatedDevices() {
        if (isViewDestroyed()) {
            return;
        }
        functionBar.resetDeviceSelector();

        List<DeviceRecord> devices = DeviceRecordUtil2.getAllDevices(getContext());
        List<DeviceRecord> dedicatedDevices = new ArrayList<DeviceRecord>();

        for (DeviceRecord d : devices) {
            if (DeviceRecordUtil2.isIpBroadcastDevice(d)) {
                dedicatedDevices.add(d);
            }
        }
        deviceSelector = new MobilePlayerAvailability(getActivity(), dedicatedDevices);
        functionBar.setMobileAvailable(true);
        functionBar.setLastDevice("Mobile");
    }

    /**
     * Live path: a selector with no devices, and mobile is the only playback offered.
     */
    private void setupNoDeviceState() {
        if (isViewDestroyed()) {
            return;
        }
        deviceSelector = new MobilePlayerAvailability(getActivity(), null);
        functionBar.setMobileAvailable(true);
    }

    /**
     * Has a side effect: it replaces deviceSelector with an empty one. It is true only when the
     * view exists, isBroadcastPending holds and the airing covers the current time with zero
     * tolerance.
     */
    private boolean isLiveNow() {
        boolean result = false;
        if (!isViewDestroyed() && isBroadcastPending()) {
            deviceSelector = new MobilePlayerAvailability(getActivity(), null);
            result = DateTimeUtils.isCurrentTime(
                    airing.getStartTime(), airing.getDuration(), com.draratro.tvsideview.functions.epg.EpgWatchUtil.getCurrentTime(), 0);
        }
        return result;
    }

    private boolean isBroadcastPending() {
        if (RegionUtils.isStreamingOnlyRegion()) {
        }
        return false;
    }

    /**
     * True when the IR device manager knows the UDN as an IR device; playOnDevice then makes it
     * the selected IR remote.
     */
    private boolean isRecordableDevice(String udn) {
        return ((TvSideView) fragmentActivity.getApplication()).getIrDeviceManager().isIrDevice(udn);
    }

    /**
     * Watch controls appear when the airing is watchable and the bar lists at least one device, or
     * whenever the airing is live.
     */
    private void updateRecordButtons() {
        if ((isWatchable2() && functionBar.getDeviceCount() > 0) || showLive) {
            functionBar.showWatchButton();
            functionBar.showWatchSelector();
        } else {
            functionBar.hideWatchButton();
            functionBar.hideWatchSelector();
        }
    }

    /**
     * Package-private for the inner listeners. It needs a selector and then accepts any of four
     * routes: the signal, mobile playback, device playback or the channel number.
     */
    final boolean isWatchable2() {
        Logger.debug(TAG3, "isWatchable() call");
        return deviceSelector != null &&
                (com.draratro.tvsideview.functions.epg.EpgWatchUtil.canWatchBySignal(getActivity(), airing, channelSignal)
                        || deviceSelector.canPlayOnMobile(airing)
                        || deviceSelector.canPlayOnDevice(airing)
                        || com.draratro.tvsideview.functions.epg.EpgWatchUtil.canWatchByChannel(getActivity(), airing, channelSignal, channelNumber));
    }

    /**
     * The listener holds the fragment weakly and checks again that it is still usable when tapped.
     */
    private void setupRecordButton() {
        if (isViewDestroyed()) {
            return;
        }
        View.OnClickListener listener = new RecordButtonListener(this);
        functionBar.bindRecordButton(airing, channelSignal, isIpBroadcast, isSkyChannel, listener);
    }

    /**
     * Tunes the chosen device through the remote UI using signal, number and channel id, remembers
     * it as the last device in slot 1, the slot shareContent reads, and logs the choice.
     */
    private void playOnDevice(String udn) {
        if (airing != null && !isViewDestroyed()) {
            String channelId = airing.getChannelId();
            Logger.debug(TAG3, "channel id: " + channelId);
            if (isRecordableDevice(udn)) {
                ((TvSideView) fragmentActivity.getApplicationContext()).getIrRemoteManager().setSelectedIrDevice(udn);
            }
            EpgLiveTunerChecker.tuneWithRemote(com.draratro.tvsideview.widget.remote.ui.RemoteUiProvider.get(
                    getActivity()), channelSignal, channelNumber, channelId, udn, fragmentActivity, new com.draratro.tvsideview.functions.epg.watch.WatchResultHandler(fragmentActivity));
            DeviceStore deviceStore = new DeviceStore(fragmentActivity.getApplicationContext());
            deviceStore.saveLastDevice(udn, 1);
            logDeviceSelection(udn);
        } else {
            Logger.debug(TAG3, "lack of infomation");
        }
    }


    /**
     * Same as playOnDevice, except that tuning goes by channel id alone and no IR remote is
     * selected.
     */
    private void recordOnDevice(String udn) {
        if (airing != null && !isViewDestroyed()) {
            EpgLiveTunerChecker.tune(airing.getChannelId(), udn, fragmentActivity, new com.draratro.tvsideview.functions.epg.watch.WatchResultHandler(fragmentActivity));
            DeviceStore deviceStore = new DeviceStore(fragmentActivity.getApplicationContext());
            deviceStore.saveLastDevice(udn, 1);
            logDeviceSelection(udn);
        } else {
            Logger.debug(TAG3, "lack of infomation");
        }
    }

    /**
     * Tunes by channel id plus the channel signal; it also saves the device to slot 1 and logs the
     * choice.
     */
    private void tuneOnDevice(String udn) {
        if (airing != null && !isViewDestroyed()) {
            EpgLiveTunerChecker.tuneWithSignal(airing.getChannelId(), channelSignal, udn, fragmentActivity, new com.draratro.tvsideview.functions.epg.watch.WatchResultHandler(fragmentActivity));
            DeviceStore deviceStore = new DeviceStore(fragmentActivity.getApplicationContext());
            deviceStore.saveLastDevice(udn, 1);
            logDeviceSelection(udn);
        } else {
            Logger.debug(TAG3, "lack of infomation");
        }
    }

    /**
     * Starts a DMR connection with the device the function bar holds and the channel's URL. A
     * connecting dialog that is already on screen blocks a second attempt; dmcRemoteListener
     * receives the outcome.
     */
    final void connectDmrRemote() {
        if (airing != null && !isViewDestroyed()) {
            if (!isConnectingShowing()) {
                showConnectingDialog(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING);

                String channelId = airing.getChannelId();
                String url = com.draratro.tvsideview.functions.detail.DetailUtil.getChannelUri(channelId, fragmentActivity);
                com.draratro.tvsideview.functions.dmcminiremote.connect.DmrConnector.connect(getActivity(), functionBar.getDmrDeviceId(), functionBar.getDmrDeviceName(), url,
                        channelId, channelSignal, dmcRemoteListener);
                return;
            }
        } else {
            Logger.debug(TAG3, "lack of infomation");
        }
    }

    /**
     * Not cancelable, so only dismissConnectingDialog closes it; the field is replaced on each
     * call.
     */
    private void showConnectingDialog(int resId) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(resId));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showWaitDialog() {
        waitDialog = new ProgressDialog(getActivity());
        waitDialog.setMessage(getResources().getString(R.string.IDMR_TEXT_MSG_PLEASE_WAIT));
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setCancelable(false);
        waitDialog.show();
    }

    /**
     * The field is nulled even when the dialog is not showing, so isConnectingShowing is false
     * afterwards.
     */
    final void dismissConnectingDialog() {
        if (isConnectingShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    final void dismissWaitDialog() {
        if (isWaitShowing()) {
            waitDialog.dismiss();
        }
        waitDialog = null;
    }

    private boolean isConnectingShowing() {
        return (progressDialog != null && progressDialog.isShowing());
    }

    private boolean isWaitShowing() {
        return (waitDialog != null && waitDialog.isShowing());
    }

    /**
     * Half-open interval check with the duration in seconds: a start of 20:00 with a duration of
     * 1800 ends at 20:30, so 20:29:59 counts as airing and 20:30:00 does not. An empty start time,
     * a zero duration or an unparsable date gives false.
     */
    final boolean isCurrentlyAiring() {
        boolean result = false;
        if (airing != null) {
            String startTime = airing.getStartTime();
            int duration = airing.getDuration();
            if (!TextUtils.isEmpty(startTime) && duration != 0) {
                Date startAt = com.draratro.tvsideview.functions.detail.DetailUtil.parseDate(startTime);
                if (startAt != null) {
                    long airingEnd = startAt.getTime() + (duration * 1000);
                    long now = System.currentTimeMillis();
                    if (startAt.getTime() <= now && now < airingEnd) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sends the detail-view log only when program info, activity, logger and airing id are all
     * present; the network type comes from the channel's broadcasting type.
     */
    private void logProgramView() {
        final FragmentActivity activity = getActivity();
        if (programInfo != null && activity != null && actionLogger != null) {
            String recommendId = airingId;
            if (recommendId != null) {
                String channelId = airing.getChannelId();
                // This lookup also replaces epgChannel and epgChannelCache.
                String fromBroadcastType = lookupBroadcastingType(channelId);
                actionLogger.sendProgramDetailLog(placement, toppicksServiceId, serviceId, recommendId,
                        NetworkTypeUtil.fromBroadcastingType(fromBroadcastType));
            }
        }
    }

    /**
     * Logs an execute event for a known device, plus a watch event with the resolved watch target
     * when an airing id exists; an unknown device id sends nothing.
     */
    private void logDeviceSelection(String deviceId) {
        if (programInfo != null && deviceId != null) {
            DeviceRecord dr = DeviceRecordUtil2.findDevice(getActivity().getApplicationContext(), deviceId);
            if (dr != null) {
                EpgMetaInfo epgMetaInfo = new EpgMetaInfo.Builder(getProgramId(), getCategory()).build();
                actionLogger.sendExecuteLog(dr, epgMetaInfo, ExecuteType.mainunit);
                String recommendId = airingId;
                if (recommendId != null) {
                    actionLogger.sendWatchLog(TVSideViewActionLogger.Placement.DETAIL_CONTENT, dr,
                            recommendId, (EpgLiveTunerChecker.getWatchTarget(airing.getServiceType(), airing.getChannelId(), dr.getUuid(), getActivity())),
                            NetworkTypeUtil.fromBroadcastingType(lookupBroadcastingType(airing.getChannelId())));
                }
            }
        }
    }

    @Override
    public void onPermissionResponse(Sg25Auth.PermissionResponse response) {
        handlePlayPermission(response);
    }

    /**
     * Logs that the user is not signed in and opens channel authentication for this channel's
     * rating and categories; its result reaches ratingHelper through onActivityResult.
     */
    @Override
    public void clearViews() {
        actionLogger.sendPlayStatusLog(ActionLogUtil.MobileViewPlayStatus.NOT_SIGNED_IN, null);

        String channelId = airing.getChannelId();
        String rating = programInfo.rating;
        Intent intent = Sg25Auth.createChannelAuthIntent(
                getContext(), channelId, rating, programInfo.getCategoriesIds());
        startActivityForResult(intent, 52141);
    }

    @Override
    public void onDownloadStopped() {
        actionLogger.sendPlayStatusLog(ActionLogUtil.MobileViewPlayStatus.NOT_SIGNED_IN, null);
    }

    /**
     * The outcome is handled later on handler2's thread and not inside the caller.
     */
    private void postResult(final Response.ResultCode result) {
        handler2.post(new ProgramResultRunnable(this, result));
    }

    /**
     * Does nothing once the view is gone. A non-OK code shows its own message and the program
     * error. OK with program info fills the screen. Any other case, such as a null code or OK
     * without info, shows the network caution and the contents error.
     */
    private void handleProgramResult(Response.ResultCode result) {
        if (!isViewDestroyed()) {
            if (result != null && result != Response.ResultCode.OK) {
                String err = ResultCodeMessages.getMessage(fragmentActivity.getApplicationContext(), result);
                ToastHelper.showText(fragmentActivity.getApplicationContext(), err, Toast.LENGTH_SHORT);
                hideProgress();
                showError(R.string.IDMR_TEXT_ERRMSG_PROGRAM_INFO);
                return;
            } else if (programInfo != null && result != null) {
                applyDetailPadding();
                applyProgramInfo();

                if (isFirstLoad) {
                    // Restores the saved tab without animation, only on the first successful
                    // result.
                    setCurrentPage(selectedTabIndex, false);
                    isFirstLoad = false;
                }

                if (isIpBroadcast) {
                    String title = programInfo.title + ((programInfo.subtitle != null) ? " " + programInfo.subtitle : "");
                    // The cast needs the host to be a DetailActivity; otherwise it throws.
                    DetailActivity activity = (DetailActivity) fragmentActivity;
                    activity.updateTitle(title);
                }
                dispatchOnUi(false);
            } else {
                ToastHelper.showResource(fragmentActivity.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING,
                        Toast.LENGTH_SHORT);
                hideProgress();
                showError(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);
                return;
            }
        }
    }

    /**
     * Redraws buttons, share data and record state from cached program info; it switches the bar
     * to live mode when tabs are enabled and does nothing while info is missing.
     */
    final void refreshProgramViews() {
        if (programInfo != null) {
            runPendingMenuActions();
            setupButtons();
            applyProgramInfo();
            updateRecordButtons();
            if (isTabsEnabled()) {
                functionBar.showLiveMode();
            } else {
                functionBar.showNormalMode();
            }
        }
    }

    private final View.OnClickListener infoClickListener = new InfoClickListener(this);

    private final com.draratro.tvsideview.functions.dmcminiremote.connect.callback.ConnectListener dmcRemoteListener = new DmcConnectListener(this);

    private final Runnable syncRunnable = new SyncRefreshRunnable(this);
    /**
     * Both flags are package-private, so ProgramListCallback and other helpers in this package can
     * read and set them.
     */
    boolean fetchPending = false;
    boolean waitingForPermission = false;

    /**
     * Program info already held only reposts OK. Otherwise a fetch starts by airing id, or by
     * program id when there is no airing id, and with neither only an error is logged.
     */
    private void loadProgram(boolean showProgress) {
        if (programInfo != null) {
            postResult(Response.ResultCode.OK);
        } else {
            dispatchOnUi(true);
            if (!TextUtils.isEmpty(airingId)) {
                fetchByAiringId(showProgress);
            } else if (!TextUtils.isEmpty(programId)) {
                fetchByProgramId(showProgress);
            } else {
                Logger.error(TAG3, "assert");
            }
        }
    }

    /**
     * An IllegalArgumentException thrown while the request is being made is only logged;
     * AiringDetailListener receives the reply.
     */
    private void fetchByAiringId(final boolean showProgress) {
        try {
            DradaTecDetailClient.getProgramDetail(1, airingId, "", "", null, "", new AiringDetailListener(this, showProgress));
        } catch (IllegalArgumentException e) {
            Logger.error(TAG3, "assert");
        }
    }

    /**
     * Logs the failure only when a URL is known, then shows the error dialog unless the fragment
     * has no manager.
     */
    @Override
    public void handlePlayError(String tvPortalUrl, boolean isRetry) {
        Logger.error(TAG3, "handlePlayError");
        if (!TextUtils.isEmpty(tvPortalUrl)) {
            actionLogger.sendPlayStatusLog(ActionLogUtil.MobileViewPlayStatus.CANNOT_PLAY, tvPortalUrl);
        }
        VideoPlayerErrorDialog dialog = VideoPlayerErrorDialog.newInstance(tvPortalUrl, isRetry);
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            dialog.show(fm, "error_dialog");
        }
    }

    /**
     * Stores the loaded info, asks for permission when requested, posts OK, logs the view and,
     * except on sky channels, fetches recommendations keyed by the airing id.
     */
    private void setProgramInfo(MetaProgramInfo info, boolean markViewed) {
        programInfo = info;
        if (markViewed) {
            ratingHelper.requestPermission(airing.getChannelId(), programInfo.rating);
        }
        postResult(Response.ResultCode.OK);
        logProgramView();
        if (!isSkyChannel) {
            new RecommendationTask().executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR, airingId);
        }
    }

    /**
     * Looks up by program id together with airing's channel, start date and duration, so airing
     * must not be null here.
     */
    private void fetchByProgramId(final boolean showProgress) {
        try {
            DradaTecDetailClient.getProgramDetail(4, programId, "", airing.getChannelId(), DateTimeUtils.getDate(airing.getStartTime()),
                    String.valueOf(airing.getDuration()), new ProgramDetailListener(this, showProgress));
        } catch (IllegalArgumentException e) {
            Logger.error(TAG3, "assert");
        }
    }

    /**
     * Non-forced pager update used for each successful result.
     */
    void applyDetailPadding() {
        updatePager(false);
    }

    /**
     * Keeps the current page across the update: it reads the page first, rebuilds the adapter if
     * the view was recreated, refreshes the data and then selects the same page again.
     */
    void updatePager(boolean force) {
        if (isViewDestroyed()) {
            return;
        }

        final int item = getCurrentPage();

        boolean newAdapter = false;
        if (pagerAdapter == null) {
            createPagerAdapter2();
            newAdapter = true;
        }

        Logger.info(TAG3, "current item == " + item + ", count = " + pagerAdapter.getCount());

        pagerAdapter.updateArguments(getArguments());
        // A forced update, used after recommendations arrive, resets the info and reloads every
        // tab; a normal one only passes the new info to the adapter.
        if (force) {
            pagerAdapter.setProgramInfo(programInfo, true);
            pagerAdapter.reloadTabs();
        } else {
            pagerAdapter.updateProgramInfo(programInfo);
        }
        pagerAdapter.setRecommendationsLoaded(recommendationsLoaded);
        Logger.info(TAG3, "current item == " + item + ", count = " + pagerAdapter.getCount());

        refreshPager(pagerAdapter, true, newAdapter);

        setCurrentPage(item, false);
    }

    /**
     * Preload is allowed only for a non-null UUID of a stored device, a watchable airing, and a
     * device whose IP-broadcast kind matches the channel's.
     */
    private boolean isSameDeviceAvailable(String uuid) {
        if (uuid == null) {
            return false;
        }
        if (!((TvSideView) getActivity().getApplication()).getDeviceRecordStore().hasDevice(uuid)) {
            return false;
        }
        if (!isWatchable2()) {
            return false;
        }
        DeviceRecord device = ((TvSideView) getActivity().getApplication()).getDeviceRecordStore().getDevice(uuid);
        return (isIpBroadcast == DeviceRecordUtil2.isIpBroadcastDevice(device));
    }

    @Override
    protected boolean isTabsEnabled() {
        return isAiringNow;
    }

    /**
     * Marks the next resume to skip the announcement and reloads without a progress indicator;
     * with info already held this only reposts OK.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        skipAccessibilityAnnounce = false;
        super.onConfigurationChanged(newConfig);
        loadProgram(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ratingHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers on the application context so the alarm's broadcast is delivered to this receiver,
     * and arms the first recheck one hour from now.
     */
    private void startAccountExpiryWatch() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AccountExpiryReceiver.ACCOUNT_EXPIRED_ACTION);
        accountExpiryReceiver = new AccountExpiryReceiver(this);
        getActivity().getApplicationContext().registerReceiver(accountExpiryReceiver, filter);
        accountExpiryReceiver.scheduleExpiryAlarm(System.currentTimeMillis());
    }

    /**
     * Ignores replies without a playing URL. While a program-list fetch is pending it shows the
     * wait dialog and records that permission is waiting. Otherwise it logs that playback can
     * start and opens the player with channel and program extras.
     */
    private void handlePlayPermission(Sg25Auth.PermissionResponse permissionResponse) {
        if (permissionResponse != null && !TextUtils.isEmpty(permissionResponse.getPlayingUrl())) {
            if (fetchPending) {
                showWaitDialog();
                waitingForPermission = true;
            } else {
                actionLogger.sendPlayStatusLog(ActionLogUtil.MobileViewPlayStatus.CAN_PLAY, null);
                String playUrl = permissionResponse.getPlayingUrl();
                Intent brightcove = new Intent(getActivity(), BrightcoveVideoPlayer.class);
                // epgChannel comes from the last lookupBroadcastingType call for this airing's
                // channel.
                brightcove.putExtra("channelId", epgChannel.getChannelId());
                brightcove.putExtra("genresIds", programInfo.getCategoriesIds());
                brightcove.putExtra("rating", programInfo.rating);
                brightcove.putExtra("channelNumber", epgChannel.getChannelNum());
                brightcove.putExtra("channelName", epgChannel.getName());
                brightcove.putExtra("videoUri", playUrl);
                startActivityForResult(brightcove, 51158);
            }
        }
    }

    /**
     * Announces the action bar title, when there is one, followed by the detail hint, but only
     * while accessibility is enabled.
     */
    private void announceTalkback() {
        // After a rotation the announcement is skipped once and the flag is set back to true for
        // later resumes.
        if (!skipAccessibilityAnnounce) {
            skipAccessibilityAnnounce = true;
        } else {
            Context context = getActivity().getApplicationContext();
            AccessibilityManager accessibilityManager =
                    (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

            if (accessibilityManager.isEnabled()) {
                AccessibilityEvent event = AccessibilityEvent.obtain();
                event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                event.setClassName(getClass().getName());
                event.setPackageName(context.getPackageName());
                ActionBar actionBar = ((DetailActivity) getActivity()).getSupportActionBar();
                if (actionBar != null && actionBar.getTitle() != null) {
                    event.getText().add(actionBar.getTitle());
                }
                event.getText().add(getText(R.string.IDMR_TEXT_PROGRAMDETAIL_TALKBACK));
                accessibilityManager.sendAccessibilityEvent(event);
            }
        }
    }

    private final BroadcastReceiver remoteKeyReceiver = new ConnectionStateReceiver(this);

    /**
     * Opens the recording reservation flow for this airing and then sends a local top-picks update
     * broadcast.
     */
    private static class RecordButtonListener implements View.OnClickListener {
        private WeakReference<ProgramDetailTabsFragment> mFragment;

        RecordButtonListener(ProgramDetailTabsFragment fragment) {
            mFragment = new WeakReference<ProgramDetailTabsFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            Logger.debug(TAG3, "press record button.");

            ProgramDetailTabsFragment fragment = mFragment.get();
            // Stops when the fragment is gone or has no airing, program info, view or activity.
            boolean shoudlNotProceed = (fragment == null ||
                    fragment.airing == null ||
                    fragment.programInfo == null ||
                    fragment.isViewDestroyed() ||
                    fragment.getActivity() == null);
            if (shoudlNotProceed) {
                return;
            }

            RecReservationPreparationFragment.start(
                    fragment.getActivity(),
                    fragment.airing,
                    fragment.channelSignal,
                    fragment.programInfo,
                    fragment.airingId,
                    fragment.isIpBroadcast);

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mFragment.get().getActivity());
            Intent dataChanged = new Intent("update.toppicks.intent");
            lbm.sendBroadcast(dataChanged);
        }
    }

    /**
     * Inner task that reads programInfo and sets recommendationsLoaded from the background thread,
     * then forces a pager reload on the main thread.
     */
    private class RecommendationTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                String programId = params[0];
                GridProgramService meta = new GridProgramService();
                String epgContextId = EpgContextHelper.getContextId(activity);
                // Works on a local copy, so the null check and the write use the same object even
                // if the field changes meanwhile.
                MetaProgramInfo info = programInfo;
                try {
                    if (info != null) {
                        info.recommendations = meta.getRecommendations(programId,
                                Arrays.asList(epgContextId),
                                LimitType.FIFTY,
                                null);
                    }
                } catch (DradaTecException e) {
                    Logger.logException(e);
                }
                // Set even after an exception, so the adapter learns that the attempt has
                // finished.
                recommendationsLoaded = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            updatePager(true);
        }
    }

    /**
     * Holds the fragment weakly, so the registration on the application context does not by itself
     * keep the fragment reachable.
     */
    public static class AccountExpiryReceiver extends BroadcastReceiver {
        /**
         * Action string shared by the filter in startAccountExpiryWatch and the intent the alarm
         * broadcasts.
         */
        public static final String ACCOUNT_EXPIRED_ACTION = "Account expired";
        WeakReference<ProgramDetailTabsFragment> fragmentRef;

        AccountExpiryReceiver(ProgramDetailTabsFragment fragment) {
            fragmentRef = new WeakReference<ProgramDetailTabsFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                //no fragment to call, end run
                return;
            }

            ProgramDetailTabsFragment fragment = fragmentRef.get();
            Logger.debug(TAG3, "onReceive: fragment: " + fragment.getClass().getName());
            // Requests permission again and then arms the next alarm one hour from now, which
            // gives an hourly cycle for as long as the receiver stays registered.
            fragment.ratingHelper.requestPermission(fragment.airing.getChannelId(), fragment.programInfo.rating);
            scheduleExpiryAlarm(new GregorianCalendar().getTimeInMillis());
        }

        /**
         * The intent always carries the same action and request code 0, so each call gets a
         * matching PendingIntent and AlarmManager.set replaces any earlier alarm for it. RTC
         * alarms do not wake a sleeping device.
         */
        void scheduleExpiryAlarm(Long currentTimeMs) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            Context context = fragmentRef.get().getContext();
            if (context == null) {
                return;
            }
            Intent intent = new Intent(ACCOUNT_EXPIRED_ACTION);
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // permission is re-checked one hour later
            alarmManager.set(AlarmManager.RTC,
                    currentTimeMs + 3600000L,
                    pendingIntent);
            // Logs the due time; a start of 10:00:00 logs 11:00:00 on the same day.
            String scheduledTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(3600000L + currentTimeMs);
            Logger.debug(TAG3, "setupAlarm, permission will expire on: " + scheduledTime);
        }
    }
}
