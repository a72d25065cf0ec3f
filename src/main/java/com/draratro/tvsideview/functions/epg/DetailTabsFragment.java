/*
 * Shows the detail of an EPG program as a tabbed pager under a header for watching, recording and
 * sending to devices. The arguments give the program id or URL, title, airing and channel data.
 * onCreateView fills the header from them and lists the watch devices; onStart loads the full
 * ProgramDetail through ProgramDetailLoader. Results are posted through postResult to handleResult
 * on the main thread. handleResult either shows an error and clears the pages, or gives the detail
 * to the adapter, restores the saved tab and shows a one-time coach mark. The ScheduleChecker
 * built in loadDeviceRecords decides whether the program is recordable or already scheduled.
 */
package com.draratro.tvsideview.functions.epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.bridge.BridgeItem;
import com.draratro.tvsideview.common.bridge.BridgeItemBuilder;
import com.draratro.tvsideview.common.bridge.BridgeManager;
import com.draratro.tvsideview.common.device.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.EpgProgramUpdater;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.metadata.detail.ProgramDetail;
import com.draratro.tvsideview.common.metadata.detail.ProgramDetailLoader;
import com.draratro.tvsideview.common.metadata.detail.ServiceEntry;
import com.draratro.tvsideview.common.metadata.detail.result.ResultCode;
import com.draratro.tvsideview.common.player.PlayerManager;
import com.draratro.tvsideview.functions.CoachMarkManager;
import com.draratro.tvsideview.functions.CoachMarkType;
import com.draratro.tvsideview.functions.DetailViewPagerBaseFragment;
import com.draratro.tvsideview.functions.EpgController;
import com.draratro.tvsideview.functions.detail.AiringUtils;
import com.draratro.tvsideview.functions.detail.DetailTabsAdapter;
import com.draratro.tvsideview.functions.epg.timer.ReservationCallback;
import com.draratro.tvsideview.functions.epg.timer.ScheduleChecker;
import com.draratro.tvsideview.functions.epg.timer.TimerReservation;
import com.draratro.tvsideview.functions.recording.TimerEntry;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.DeviceRecords;
import com.draratro.tvsideview.util.DeviceUsage;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.Toaster;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailTabsFragment extends DetailViewPagerBaseFragment {
    static final String TAG = DetailTabsFragment.class.getSimpleName();

    String programId;
    String title;
    /**
     * Airing from the arguments. Schedule checks, the airing-time test and header playback all use
     * it.
     */
    ParceAiring airing;
    String channelSignal;
    String channelNumber;

    /**
     * Cached loaded detail. While it is set, loadProgram skips the network and posts OK at once;
     * onDestroy clears it.
     */
    ProgramDetail programData = null;

    /**
     * Built in loadDeviceRecords; until then canRecord returns false.
     */
    ScheduleChecker scheduleChecker;

    DetailTabsAdapter detailAdapter;

    private Handler handler;
    /**
     * Tab index restored after each successful load. It starts at 1 in onCreate and is updated
     * from the pager in onPause.
     */
    private int savedPosition;
    private TVSideViewActionLogger.Placement placement;
    /**
     * Follows onResume and onPause, so the coach mark is added only while the fragment is resumed.
     */
    private boolean isResumed = false;

    private final View.OnClickListener actionListener = new TabsClickListener(this);
    private final View.OnClickListener deleteListener = new DeleteClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Bundle ベースのデータを取得する
        programId = getArguments().getString("program_detail_id_key");
        title = getArguments().getString("program_detail_title_key");
        airing = getArguments().getParcelable("program_detail_airing_key");
        channelSignal = getArguments().getString("program_channel_signal_key");
        channelNumber = getArguments().getString("program_channel_number_key");

        placement = (TVSideViewActionLogger.Placement)getArguments().getSerializable("placement");

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // setupActionUi builds scheduleChecker through loadDeviceRecords. updateActionButtons must
        // run after it, or canRecord would always be false.
        setupActionUi();
        updateActionButtons();
        createAdapter();

        setPagerAdapter(detailAdapter);

        return view;
    }

    private void createAdapter() {
        // When the view is recreated, the new adapter is built from the previous one rather than
        // from the arguments and programData.
        if (detailAdapter != null) {
            detailAdapter = new DetailTabsAdapter(detailAdapter);
        } else {
            detailAdapter = new DetailTabsAdapter(getChildFragmentManager(), activity, getArguments(), programData, airing);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        savedPosition = 1;
    }

    @Override
    public void onStart() {
        super.onStart();

        prepareView();
        // Runs on every start; once programData is cached, this only posts the OK result again.
        loadProgram(getArguments());
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;

        savedPosition = getCurrentTab();
    }

    @Override
    public void onResume() {
        isResumed = true;
        super.onResume();

        // The player is reset on every resume and again after destroy.
        PlayerManager.getInstance().reset();
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }

    @Override
    protected FragmentStatePagerAdapter getPagerAdapter() {
        return detailAdapter;
    }

    @Override
    public void onDestroy() {
        programData = null;
        super.onDestroy();
        PlayerManager.getInstance().reset();
    }

    private void releaseResources() {
    }

    /*
     * 取得した番組情報を画面に反映する
     */
    private void updateDetail() {
        // When programData is set, a missing programData.link gives a null link here. A subtitle is
        // appended after one space: "News" and "Evening" give "News Evening".
        if (programData != null) {
            final String link = programData.link != null ? programData.link.url : null;
            String description = programData.title + (programData.subtitle != null ? " " + programData.subtitle : "");
            // The search info uses the first service id, which is null when the detail lists no
            // services.
            setProgramSearchInfo(programData.id, description, link, airing, getFirstServiceId());

            // タイトル用データの設定
            String url = programData.thumbnail != null
                    ? programData.thumbnail.getUrl()
                    : null;
            headerController.setProgramInfo(programData.id, programData.title, programData.subtitle, url, link, airing, getFirstServiceId());
            // Called between setProgramInfo and setProgramDetail; it does nothing while closing.
            setupPlayback();
            headerController.setProgramDetail(programData, airing);
        }
    }

    /**
     * 先頭のサービスの Service ID 取得
     *
     * @return 先頭のサービスの Service ID。もし見つからなければ null。
     */
    private String getFirstServiceId() {
        String ret = null;
        if (programData != null) {
            List<ServiceEntry> svs = programData.services;
            // A missing or empty service list gives null; only the first entry is read.
            if (svs != null && svs.size() != 0) {
                ret = svs.get(0).service.serviceId;
            }
        }
        return ret;
    }

    private void updateSearchInfo(String str, String link) {
        // Airing and service id are null here, because at setup only the arguments are known.
        setProgramSearchInfo(programId, str, link, null, null);
        setDetailTitle(str);
    }

    private void setupActionUi() {
        String title = getArguments().getString("program_detail_title_key");
        String subtitle = getArguments().getString("program_detail_subtitle_key");
        // The default link is a web search for the encoded title: "Night News" becomes
        // "Night%20News". The detail's own link replaces it when programData already has one.
        String link = "http://www.google.com/search?q=" + Uri.encode(title);
        if (programData != null && programData.link != null) {
            link = programData.link.url;
        }

        // The button starts disabled; updateActionButtons enables it when canRecord is true.
        headerController.disableActionButton();
        headerController.setActionClickListener(actionListener);

        headerController.initViews();

        updateSearchInfo(title, link);

        headerController.resetDevices();
        headerController.setProgramInfo(programId, title, subtitle, null, link, null, null);

        headerController.hideExtraViews();

        // Done last, so scheduleChecker exists by the time onCreateView calls updateActionButtons.
        loadDeviceRecords();
    }

    public void loadDeviceRecords() {
        // 終了処理中は結果を無視する
        if (isClosing()) {
            return;
        }

        headerController.resetDevices();

        // 視聴可能なデバイスを取得
        List<DeviceRecord> records = DeviceRecords.getRecords(activity, DeviceUsage.WATCH);

        // IR・XSRS のレコードを除く
        List<DeviceRecord> outRecord = new ArrayList<DeviceRecord>();

        // Keeps each record whose client type is neither IR nor XSRS. One UNR, one IR and one XSRS
        // record leave only the UNR one.
        for (DeviceRecord record : records) {
            ClientType deviceType = record.getClientType();
            Logger.debug(TAG, "clientType : " + deviceType);
            if (deviceType != ClientType.IR) {
                Logger.debug(TAG, "tuner\u5bfe\u5fdc : " + record.getTunerSupport());
                if (deviceType != ClientType.XSRS) {
                    outRecord.add(record);
                }
            }
        }

        headerController.setDeviceRecords(outRecord);

        // IR のみ抽出
        List<DeviceRecord> irRecord = new ArrayList<DeviceRecord>();

        // IR records go to their own list; XSRS records appear in neither list.
        for (DeviceRecord record : records) {
            if (record.getClientType() == ClientType.IR) {
                irRecord.add(record);
            }
        }

        headerController.setIrDeviceRecords(irRecord);

        // The checker gets the full list, with IR and XSRS records included.
        scheduleChecker = new ScheduleChecker(getActivity(), records);

        // Schedule チェック
        boolean isScheduled = scheduleChecker.isTimerSet(airing) || scheduleChecker.isRecording(airing);
        // Scheduled is only ever turned on here, never turned off.
        if (isScheduled) {
            headerController.setScheduled(true);
        }

        EpgController epgController = new EpgController(activity);

        headerController.setRecorders(epgController.getRecorders(1));
        headerController.setRecordListener(new RecordClickListener(this));
    }

    private boolean isDeviceSupported(String deviceId) {
        return ((TvSideView)activity.getApplication()).getServerManager().isSupported(deviceId);
    }

    private void updateActionButtons() {
        if (canRecord()) {
            headerController.enableActionButton();  // enable both
            headerController.enableDeviceButton();
        } else {
            headerController.disableActionButton();  // disable both
            headerController.disableDeviceButton();
        }
    }

    private boolean canRecord() {
        // Recordable when the checker exists and either RecordChecker accepts the airing and
        // channel, or a timer or recording already exists for this airing.
        return scheduleChecker != null
                && (RecordChecker.isRecordable(getActivity(), airing, channelSignal, channelNumber)
                || scheduleChecker.isTimerSet(airing)
                || scheduleChecker.isRecording(airing));
    }

    private void setupPlayback() {
        // 終了処理中は結果を無視する
        if (isClosing()) {
            return;
        }

        headerController.setAiring(airing, channelSignal, deleteListener);
    }

    /**
     * 録画予約を作成する
     */
    private void reserveRecording(String targetDeviceId) {
        // 必要な情報が揃っているか確認する
        if (airing != null && !isClosing()) {
            // Needs an airing and a fragment that is not closing; otherwise only a debug line is
            // logged.
            final String stationId = airing.getChannelId();
            Logger.debug(TAG, "channel id: " + stationId);
            TimerReservation.reserve(channelSignal, channelNumber, stationId, targetDeviceId,
                    activity, new ReservationCallback(activity));

            // The chosen device is stored as the last device through EpgController.
            new EpgController(activity.getApplicationContext()).setLastDevice(targetDeviceId, 1);

            // The program is also sent to the same device; sendToDevice does nothing while
            // programData is null.
            sendToDevice(targetDeviceId);
        } else {
            Logger.debug(TAG, "lack of infomation");
        }
    }

    final boolean isAiringNow() {
        if (airing != null && canRecord()) {
            // Needs canRecord, a non-empty start time and a nonzero duration; an unparsable date
            // gives false. The result is true up to start plus duration seconds, with no lower
            // bound. For a 20:00 start and 1800 seconds, the end is 20:30, so at 20:31 it is
            // false.
            String timeStr = airing.getStartTime();
            int duration = airing.getDuration();

            if (TextUtils.isEmpty(timeStr) == false && duration != 0) {
                Date dateStart = AiringUtils.parseDate(timeStr);
                if (dateStart != null) {
                    long start = dateStart.getTime();
                    long end = start + duration * 1000;

                    long now = System.currentTimeMillis();
                    return now <= end;
                }
            }
        }

        return false;
    }

    final void logDetailAction() {
        Activity activity = getActivity();
        // Logs only when the activity is attached, the detail is loaded and AiringUtils gives log
        // info.
        if (programData != null && activity != null) {
            TvSideView app = (TvSideView)activity.getApplicationContext();
            BridgeManager manager = app.getBridgeManager();
            if (manager != null) {
                String logInfo = AiringUtils.getLogInfo(programData, airing);
                if (logInfo != null) {
                    manager.logDetail(placement, logInfo);
                }
            }
        }
    }

    private void sendToDevice(String targetDeviceId) {
        if (programData != null && targetDeviceId != null) {
            Activity activity = getActivity();
            // Resolves the id to a record through the device record and server managers; if no
            // record is found, nothing is sent.
            DeviceRecord target = DeviceRecordUtils.findDeviceRecord(((TvSideView)activity.getApplicationContext()).getDeviceRecordManager(),
                    ((TvSideView)activity.getApplicationContext()).getServerManager(),
                    targetDeviceId);
            if (target != null) {
                // The bridge item carries the program id and the first service id.
                BridgeItem item = new BridgeItemBuilder(programData.id, getFirstServiceId()).build();
                BridgeManager manager = ((TvSideView)activity.getApplicationContext()).getBridgeManager();
                manager.send(target, item);

                String logInfo = AiringUtils.getLogInfo(programData, airing);
                if (logInfo != null) {
                    // The send is logged with the DETAIL_CONTENT placement, not the placement from
                    // the arguments.
                    manager.logSend(TVSideViewActionLogger.Placement.DETAIL_CONTENT, target.getDeviceName(), logInfo);
                }
            }
        }
    }

    private void showDeleteConfirm(final TimerEntry entry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.IDMR_TEXT_DELETE_TIMER_CONFIRMATION)
                .setCancelable(true)
                .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new TimerConfirmListener(this, entry))
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    private void postResult(final ResultCode errorCode) {
        // The Handler was created in onCreate on the main thread, so handleResult runs there even
        // when this is called from another thread.
        handler.post(new ResultPoster(this, errorCode));
    }

    private void handleResult(ResultCode errorCode) {
        // 終了処理中は結果を無視する
        if (isClosing()) {
            return;
        }

        // There are three outcomes. A non-OK code shows its mapped message. A null code or a
        // missing programData shows the network caution. Only OK with data fills the pages.
        if (errorCode != null && errorCode != ResultCode.OK) {
            String msg = ErrorMessages.getMessage(activity.getApplicationContext(), errorCode);
            Toaster.show(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);

            clearContents();

            showErrorMessage(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);

        } else {
            if (programData == null || errorCode == null) {
                Toaster.showResource(activity.getApplicationContext(), R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING, Toast.LENGTH_SHORT);

                clearContents();

                showErrorMessage(R.string.IDMR_CAUTION_CANNOT_GET_CONTENTS);

            } else {
                // Arguments and detail go into the adapter before notifyDataSetChanged, so the
                // rebuilt pages see the loaded data.
                if (detailAdapter != null) {
                    detailAdapter.updateArguments(getArguments());
                    detailAdapter.setProgramDetail(programData);
                    // ページャーアダプタ再作成指示
                    detailAdapter.notifyDataSetChanged();
                }
                updateDetail();
                // The saved tab is restored only after the pages are rebuilt and the header is
                // updated.
                setCurrentTab(savedPosition, false);

                // 読込終了
                setLoading(false);

                showCoachmark();
            }
        }
    }

    void showCoachmark() {
        // 補助画面表示
        CoachMarkManager manager = new CoachMarkManager(activity);

        if (!manager.isShown(CoachMarkType.PROGRAM_DETAIL)) {
            // The layout without a thumbnail is used when the thumbnail URL is empty. The shown
            // flag is set only when the mark is actually added while resumed, so a load that ends
            // while paused leaves it for a later load.
            int coachmarkId = TextUtils.isEmpty(AiringUtils.getThumbnailUrl(programData.thumbnail))
                    ? R.layout.coachmarks_detail_without_thumbnail
                    : R.layout.coachmarks_detail;

            if (isResumed) {
                manager.addCoachMark(CoachMarkType.PROGRAM_DETAIL, coachmarkId, null);
                manager.setShown(CoachMarkType.PROGRAM_DETAIL);
            }
        }
    }

    private void loadProgram(Bundle bundle) {
        // 読み込み済みの場合は結果をそのまま通知する
        if (programData != null) {
            postResult(ResultCode.OK);
            return;
        }

        // データのロード
        setLoading(true);

        // コンテンツIDを取得
        programId = bundle.getString("program_detail_id_key"); // id
        // The locale for the load comes from EpgProgramUpdater.
        final String locale = EpgProgramUpdater.getLocale(getActivity());

        // 取得元: 1 = 番組 ID, 3 = URL
        String id = null;
        int requestSource;
        // A program id takes priority over a URL. With neither, id stays null and the source is 0,
        // and both are still passed to the loader.
        if (programId != null) {
            id = programId;
            requestSource = 1;
        } else {
            String url = bundle.getString("program_detail_url_key"); // url
            if (url != null) {
                id = url;
                requestSource = 3;
            } else {
                Logger.error(TAG, "assert");
                requestSource = 0;
            }
        }

        // An IllegalArgumentException from the loader is only logged; no result is posted.
        try {
            ProgramDetailLoader.load(requestSource, id, locale,
                    new ProgramCallback(this));

        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "assert");
        }
    }

}
