/*
 * Shows the detail pages and function bar for one program airing and wires the bar's device
 * selector and watch button to tuning, streaming and reservation. onCreate reads the arguments and
 * creates handler3, onCreateView builds the bar and pager, and onResume refreshes, starts a
 * SyncRefresher, registers the remote-key receiver and loads program info by airing id or program
 * id if needed. Load results are posted to handler3 and handled in handleResult, which rebuilds
 * the pager and binds the watch button. The streaming session id in StreamingPlayer is shared
 * state: set on a successful launch, cleared on a device change or when onStart finds it unusable.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogEntry;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.player.StreamingPlayer;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.DetailPageFragment;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceTextView;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceInfo;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.SyncRefresher;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.DradaTecDetailClient;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog2;
import app.detail2.ProgramDisplayUtils;
import app.devices.DeviceRecordUtils;
import app.dlna.BackgroundCallTask;
import browse.BroadcastListener;
import app.remoteui.RemoteUiFactory;
import app.streaming.RemotePlayerLauncher;
import app.streaming.StreamingPlaySequence;
import app.epg2.RelatedFragmentFactory;
import devicecontrol.AiringAvailability;
import devicecontrol.ChannelTuner;
import devicecontrol.RemoteErrorHandler;

public class ProgramDetailFragment2 extends DetailPageFragment
{
    /**
     * Built by setupDeviceList from the watch-category device records; it stays null until then
     * and again after onDestroy, and hasRemoteDevice answers false while it is null.
     */
    private AiringAvailability deviceAdapter;

    private ParceAiring airing;
    /**
     * Comes from the arguments, and fetchProgramByProgramId replaces it with the uuid of the first
     * airing it returns; it is copied into airing before the watch button is bound.
     */
    private String airingId;
    private String programId;
    private String programServiceId;
    private ProgressDialog2 progressDialog;
    private SyncRefresher syncRefresher;
    /**
     * Page to show: reset to the adapter's detail page index whenever the adapter is created,
     * saved from the pager in onPause, and applied after the first successful load.
     */
    private int currentPage;

    private String title;
    /**
     * Makes handleResult jump to currentPage only on the first successful load, so later reloads
     * keep the page the user is on.
     */
    private boolean firstLoad = true;
    private String toppicksServiceId;
    /**
     * Created in onCreate with the no-argument Handler constructor, so posted work runs on that
     * thread's looper; load callbacks and the remote-key receiver post to it.
     */
    private Handler handler3;
    private String channelSignal;
    private String channelNumber;
    private EpgChannelCache epgChannelCache;
    private EpgChannel epgChannel;
    /**
     * Null until a detail request succeeds and again after onDestroy; refreshContent,
     * updateAiringUuidAndLoad and the loggers return early while it is null.
     */
    private MetaProgramInfo programInfo = null;
    private ActionLogUtil.Placement placement;
    private ActionLogManager actionLogger = ActionLogManager.getInstance();

    private DmcPelneRaManager dmcPelneRaManager;
    private ProgramDetailPagerAdapter pagerAdapter;

    private ProgressDialog2 loadingDialog;
    private boolean fromRecordingReminder;

    public ProgramDetailFragment2() {
        super();
    }

    /**
     * Receives the outcome of the StreamingPlaySequence.launch started in startRecordingFlow;
     * every callback closes the progress dialog that method opened.
     */
    private final RemotePlayerLauncher.Listener remoteListener = new RemotePlayerLauncher.Listener()
    {
        @Override
        public void onSuccess(String sessionId, String uuid)
        {
            // Dismissed before the activity check so the dialog is closed even when the fragment
            // has lost its activity.
            hideProgressDialog();

            if (getActivity() == null) {
                return;
            }

            // Records the renderer as the last control device under key 1, which setupDeviceList
            // reads back, and keeps the session id so onStart can reconnect to it.
            new LastControlDeviceStore(getActivity()).saveDeviceForType("Dmr", 1);
            new LastDmrDeviceInfo(getActivity()).saveLastDevice(LastDmrDeviceInfo.DmrDeviceInfoType.LIVE, uuid, getFunctionBar().getDeviceText());
            StreamingPlayer.setCurrentSessionId(sessionId);

            refreshAll();
        }

        @Override
        public void onProgress(String uuid, String dlnaerror, int type, int errorId)
        {
            String msgStr;

            int errorCode = type;

            if (getActivity() == null) {
                return;
            }

            // Progressダイアログを閉じてから
            hideProgressDialog();

            // Maps the failure type to a message: -5 and -2 share one text, -3 has its own, -4 and
            // -1 look at errorId, anything else is unknown. Example: type -1 with errorId 8403
            // shows the in-use text with the function bar's device text.
            switch (errorCode) {
                case -5 :
                case -2 :
                    msgStr = getString(R.string.recorded_title_error_5);
                    break;

                case -3 :
                    msgStr = getString(R.string.recorded_title_error_3);
                    break;

                case -4 :
                case -1 :
                    if (errorId == 716) {
                        // Looks up the failing renderer's record by the callback's uuid, to pick
                        // the 716 text by device type and to name the device.
                        DeviceRecord clientRecord = ((TvSideView) getActivity().getApplicationContext()).getRemoteClientManager().getRecord(uuid);

                        String deviceName = clientRecord.getClientAliasName();
                        int id;
                        if (clientRecord.getDeviceType().getMajorType() == MajorDeviceType.NASNE) {
                            id = R.string.recorded_title_716_nasne;
                        } else if (DeviceType.isBDR12GorLater(clientRecord.getDeviceType())) {
                            id = R.string.recorded_title_716;
                        } else {
                            id = R.string.recorded_title_716_bdr;
                        }

                        // The format receives the function bar's device text, the record's alias
                        // name, then the device text again.
                        msgStr = getString(id, functionBar.getDeviceText(), deviceName, functionBar.getDeviceText());
                    } else if (errorId == 8403) {
                        msgStr = getString(R.string.recorded_title_in_use, functionBar.getDeviceText());
                    } else {
                        msgStr = getString(R.string.recorded_title_unknown_error);
                    }

                    break;

                default :
                    msgStr = getString(R.string.recorded_title_unknown_error);
                    break;
            }

            // The dialog can only be closed with its OK button, which has no listener and simply
            // dismisses it.
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage(msgStr);
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.dialog_ok_label, null);
            alert.create().show();
        }

        @Override
        public void onCancel()
        {
            hideProgressDialog();
        }
    };

    /**
     * One listener for the fragment's lifetime; setupFunctionBar registers it on the watch button
     * each time the bar is rebuilt.
     */
    private final View.OnClickListener functionButtonListener = new FunctionClickListener(this);

    /**
     * Builds the adapter from the child fragment manager, the arguments and the current
     * programInfo and airing, and resets currentPage to the adapter's detail page.
     */
    private void createPagerAdapter3() {
        pagerAdapter = new ProgramDetailPagerAdapter(getChildFragmentManager(), activity, getArguments(), programInfo, airing);
        currentPage = pagerAdapter.getDetailPageIndex();
    }

    public void reloadPager() {
        reloadPagerWith(false);
    }

    /**
     * Rebuilds the pager content while keeping the page the user is on; an adapter cleared by
     * onDestroyView is recreated here. With tabsOnly the info goes through updateProgramInfo,
     * otherwise through setProgramInfo, and newPagerAdapter tells setPagerAdapter whether the
     * adapter instance is new.
     */
    public void reloadPagerWith(boolean tabsOnly) {
        if (isViewDestroyed()) {
            return;
        }

        int index = getCurrentPage();
        boolean newPagerAdapter = false;
        if (pagerAdapter == null) {
            newPagerAdapter = true;
            createPagerAdapter3();
        }

        pagerAdapter.setArguments(getArguments());
        if (tabsOnly) {
            pagerAdapter.updateProgramInfo(programInfo, true);
        } else {
            pagerAdapter.setProgramInfo(programInfo);
        }
        setPagerAdapter(pagerAdapter, true, newPagerAdapter);
        setCurrentPage(index, false);
    }

    /**
     * Drops the reference even when the dialog is not showing, so the next show starts fresh.
     */
    private void dismissLoadingDialog() {
        if (isLoadingDialogShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Starts from a bar with the primary, watch, secondary, remote and detail buttons hidden, then
     * reloads the device lists; refreshContent calls this on every refresh, so the selector and
     * its listener are rebuilt each time.
     */
    private void setupFunctionBar() {
        functionBar.hidePrimaryButton();

        functionBar.setWatchClickListener(functionButtonListener);

        functionBar.hideWatchButton();
        functionBar.hideSecondaryButton();
        functionBar.hideRemoteButton();
        functionBar.hideDetailButton();
        functionBar.updateLayoutMargins(true);
        setupDeviceList();
    }

    private DetailFunctionBar getFunctionBar() {
        return functionBar;
    }


    private boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void setupDeviceList() {
        if (isViewDestroyed()) {
            return;
        }

        List<DeviceRecord> deviceList = DeviceRecordUtil.getRecordsForCategory(activity, DeviceRecordUtil.FuntionCategory.WATCH);
        // In the United States the list is emptied, so the selector gets no IP or IR devices and
        // deviceAdapter sees none.
        if (CountryChecks.isUnitedStates()) {
            deviceList.clear();
        }

        // IP devices are those whose client type is not DEDICATED_IR, with the NASNE major type
        // left out.
        List<DeviceRecord> deviceListIp = new ArrayList<DeviceRecord>();
        for (DeviceRecord rec : deviceList) {
            ClientType type = rec.getClientType();
            if (type != ClientType.DEDICATED_IR) {
                if (rec.getDeviceType().getMajorType() != MajorDeviceType.NASNE) {
                    // nasne is not a target of tuning
                    deviceListIp.add(rec);
                }
            }
        }

        functionBar.setRegisterDevices(deviceListIp);

        List<DeviceRecord> irDevice = new ArrayList<DeviceRecord>();
        for (DeviceRecord rec : deviceList) {
            ClientType type = rec.getClientType();
            if (type == ClientType.DEDICATED_IR) {
                irDevice.add(rec);
            }
        }

        functionBar.setIrDevices(irDevice);
        // Unlike the selector lists, the adapter receives the whole list, NASNE devices included.
        deviceAdapter = new AiringAvailability(getActivity(), deviceList);

        // Key 1 holds the last value saved by this class: "Dmr" for a renderer, otherwise the uuid
        // the selector reported.
        String lastType = new LastControlDeviceStore(activity).getLastControlDeviceForType(1);
        // Example of the default choice: for a BS4K channel the saved value is used as it is;
        // otherwise, when some device can watch the airing, the Mobile and LIVE renderer entries
        // are offered, null or "Mobile" selects Mobile, "Dmr" selects the saved LIVE renderer
        // uuid, and anything else is taken as a uuid.
        if (isBs4k) {
            functionBar.setDefaultUuid(lastType);
        } else if (deviceAdapter.hasWatchableDevice()) {
            functionBar.setMobileDevice(true);
            functionBar.setDmrDeviceInfo(true, LastDmrDeviceInfo.DmrDeviceInfoType.LIVE);
            if (lastType == null || lastType.equals("Mobile")) {
                functionBar.setDefaultUuid("Mobile");
            } else if (lastType.equals("Dmr")) {
                LastDmrDeviceInfo lastDmrDeviceInfo = new LastDmrDeviceInfo(activity);
                lastType = lastDmrDeviceInfo.getLastDeviceUuid(LastDmrDeviceInfo.DmrDeviceInfoType.LIVE);
                functionBar.setDefaultDmrUuid(lastType);
            } else {
                functionBar.setDefaultUuid(lastType);
            }
        } else {
            functionBar.setDefaultUuid(lastType);
        }

        // Each call of setupDeviceList makes a new listener with empty memory, so the first
        // callback after every rebuild only records the starting selection.
        functionBar.setDeviceUpdateListener(new SelectDeviceTextView.DeviceSelectionListener() {
            private String lastUuid = null;
            private SelectDeviceItem.ItemType lastType = null;

            @Override
            public void onItemsChanged(int numItems, String uuid) {
                // Remember the item selected the last time the listener was called,
                // and ignore callbacks that repeat the same device and type.
                if (numItems > 0) {
                    // The first report is the default selection rather than a user choice, so it
                    // is remembered without dropping the session or saving anything.
                    if (lastUuid == null || lastType == null) {
                        lastUuid = uuid;
                        lastType = getCurrentTypeBar().getDisplayedItemType();
                        return;
                    } else {
                        SelectDeviceItem.ItemType currentType = getSelectedTypeBar().getDisplayedItemType();
                        // A change of uuid or of item type counts as a new choice: the streaming
                        // session is dropped and the choice saved, a renderer as "Dmr" plus its
                        // LIVE uuid and text with a BackgroundCallTask on the shared executor, any
                        // other item as its uuid.
                        if (!lastUuid.equals(uuid) || lastType != currentType) {

                            resetDeviceSelection();

                            switch (currentType) {
                                case Renderer:
                                    new LastControlDeviceStore(getDmrActivity()).saveDeviceForType("Dmr", 1);
                                    new LastDmrDeviceInfo(getLastDmrActivity()).saveLastDevice(LastDmrDeviceInfo.DmrDeviceInfoType.LIVE, uuid, getDeviceTextBar().getDeviceText());
                                    new BackgroundCallTask(getRendererActivity(), uuid).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
                                    break;
                                default:
                                    new LastControlDeviceStore(getControlActivity()).saveDeviceForType(uuid, 1);
                                    break;
                            }

                            lastUuid = uuid;
                            lastType = getItemTypeBar().getDisplayedItemType();
                        }
                    }
                }

                // Runs on every callback, including the first and those with no items; only the
                // "Mobile" selection sets the mobile tune state.
                if ((uuid != null) && (uuid.compareTo("Mobile") == 0)) {
                    getMobileBar().setWatchButtonState(DetailFunctionBar.WatchButtonState.TuneMobile);
                } else {
                    getTvBar().setWatchButtonState(DetailFunctionBar.WatchButtonState.TuneTV);
                }
            }
        });
    }

    private DetailFunctionBar getCurrentTypeBar() {
        return functionBar;
    }

    private DetailFunctionBar getTvBar() {
        return functionBar;
    }

    private DetailFunctionBar getSelectedTypeBar() {
        return functionBar;
    }

    private FragmentActivity getControlActivity() {
        return activity;
    }

    private DetailFunctionBar getItemTypeBar() {
        return functionBar;
    }

    private FragmentActivity getDmrActivity() {
        return activity;
    }

    private FragmentActivity getLastDmrActivity() {
        return activity;
    }

    private DetailFunctionBar getDeviceTextBar() {
        return functionBar;
    }

    private FragmentActivity getRendererActivity() {
        return activity;
    }

    /**
     * Package-private accessors read by FunctionClickListener and the two callbacks; every bar
     * accessor returns functionBar and every activity accessor returns activity.
     */
    DetailFunctionBar getSwitchTypeBar() {
        return functionBar;
    }

    FragmentActivity getSequenceActivity() {
        return activity;
    }

    AiringAvailability getDeviceAdapter() {
        return deviceAdapter;
    }

    DetailFunctionBar getSelectionBar() {
        return functionBar;
    }

    String getChannelNumber() {
        return channelNumber;
    }

    /**
     * Comes from the loaded programInfo, not from the programId argument, so it is null before
     * loading.
     */
    String getProgramId() {
        return getProgramIdValue();
    }

    private DetailFunctionBar getMobileBar() {
        return functionBar;
    }

    String getProgramCategory() {
        return getCategory();
    }

    String getChannelSignal() {
        return channelSignal;
    }

    String getAiringId() {
        return airingId;
    }

    private boolean isFromRecordingReminder() {
        return fromRecordingReminder;
    }

    private MetaProgramInfo getProgramInfo() {
        return programInfo;
    }

    ActionLogManager getActionLogger() {
        return actionLogger;
    }

    ParceAiring getAiring() {
        return airing;
    }

    DetailFunctionBar getUuidBar() {
        return functionBar;
    }

    FragmentActivity getRemoteUiActivity() {
        return activity;
    }

    FragmentActivity getInitErrorActivity() {
        return activity;
    }

    FragmentActivity getInitErrorMessageActivity() {
        return activity;
    }

    private void hideProgressDialog() {
        if (isProgressDialogShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Replaces any earlier reference; the dialog is non-cancelable, so only hideProgressDialog,
     * called from each remoteListener callback, closes it.
     */
    private void showProgressDialog(int messageId) {
        progressDialog = new ProgressDialog2(getActivity());
        progressDialog.setMessage(getResources().getString(messageId));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * A showing progress dialog means a launch is already pending, so a second click is ignored.
     * The service id is derived from the airing's channel id, the selector's uuid and device text
     * name the renderer, and the outcome arrives in remoteListener.
     */
    void startRecordingFlow() {
        if (airing == null || isViewDestroyed()) {
            return;
        }

        if (isProgressDialogShowing()) {
            return;
        }
        showProgressDialog(R.string.remote_registration_progress);

        String channelId = airing.getChannelid();
        String serviceId = ProgramDisplayUtils.getServiceIdForChannel(channelId, activity);
        StreamingPlaySequence.launch(getActivity(), getDeviceTextBar().getDisplayedUuid(), getDeviceTextBar().getDeviceText(), serviceId, channelId, channelSignal, remoteListener);
    }

    FragmentActivity getErrorToastActivity() {
        return activity;
    }

    FragmentActivity getNasneToastActivity() {
        return activity;
    }

    FragmentActivity getBdrToastActivity() {
        return activity;
    }

    FragmentActivity getBdrMessageActivity() {
        return activity;
    }

    FragmentActivity getTuneActivity() {
        return activity;
    }

    private String getProgramIdValue() {
        return programInfo == null ? null : programInfo.id;
    }

    private void showLoadingDialog() {
        loadingDialog = new ProgressDialog2(getActivity());
        loadingDialog.setMessage(getResources().getString(R.string.program_detail_loading));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private boolean isIrDeviceSupported(String uuid) {
        return ((TvSideView) activity.getApplication()).getDataManager().hasDevice(uuid);
    }

    /**
     * The device is marked as selected on the IR remote manager only when the data manager knows
     * it, but the tune is sent either way. Afterwards the uuid is saved under key 1 and the
     * selection logged.
     */
    private void tuneWithIrDevice(String uuid) {
        if (airing == null || isViewDestroyed()) {
            return;
        }

        String channelId = airing.getChannelid();
        if (isIrDeviceSupported(uuid)) {
            ((TvSideView) activity.getApplicationContext()).getIrRemoteManager().setSelectedIrDevice(uuid);
        }
        ChannelTuner.tuneChannelDefault(RemoteUiFactory.create(getActivity()), channelSignal, channelNumber, channelId, uuid, activity, new RemoteErrorHandler(activity));

        new LastControlDeviceStore(activity.getApplicationContext()).saveDeviceForType(uuid, 1);
        logDeviceSelection(uuid);
    }

    /**
     * An IllegalArgumentException from the request is swallowed with nothing posted, so the empty
     * state shown by loadProgramOrRetry stays up.
     */
    private void fetchProgramByAiringId() {
        try {
            DradaTecDetailClient.getProgramDetail(1, airingId, "", "", null, "",
                    new DradaTecDetailClient.ProgramDetailListener() {
                        @Override
                        public void onFailure(Response.ResultCode code) {
                            postResult(code);
                        }

                        @Override
                        public void onResult(MetaProgramInfo metaProgramInfo) {
                            setProgramInfo(metaProgramInfo);
                        }
                    });
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Already loaded info only reposts OK so handleResult rebuilds the pager. Otherwise the empty
     * state is shown and the airing id is preferred over the program id; with both empty nothing
     * is requested.
     */
    private void loadProgramOrRetry() {
        if (programInfo != null) {
            postResult(Response.ResultCode.OK);
            return;
        }

        showEmptyState(true);
        if (!TextUtils.isEmpty(airingId)) {
            fetchProgramByAiringId();
        } else if (!TextUtils.isEmpty(programId)) {
            fetchProgramByProgramId();
        }
    }

    /**
     * Looks the program up by program id together with the airing's channel id, its start date
     * from DateTimeUtils.getDate and its duration as text.
     */
    private void fetchProgramByProgramId() {
        try {
            DradaTecDetailClient.getProgramDetail(
                    4,
                    programId,
                    "",
                    airing.getChannelid(),
                    DateTimeUtils.getDate(airing.getStartTime()), String.valueOf(airing.getDuration()), new DradaTecDetailClient.ProgramDetailListener() {
                        @Override
                        public void onFailure(Response.ResultCode code) {
                            postResult(code);
                        }

                        @Override
                        public void onResult(MetaProgramInfo metaProgramInfo) {
                            // The first returned airing's uuid becomes airingId; with no airings
                            // the previous value stays. It is written into airing before
                            // setProgramInfo, so the logger and handleResult see it.
                            if (metaProgramInfo.airings.size() > 0) {
                                airingId = metaProgramInfo.airings.get(0).uuid;
                            }
                            airing.setAiringUuid(airingId);
                            setProgramInfo(metaProgramInfo);
                        }
                    });
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Runs on handler3. Example: a non-null code other than OK gives the response error toast and
     * the failed message; an OK code with programInfo cleared, or a null code, gives the
     * undefined-error toast; only OK with info present rebuilds the pager and binds the watch
     * button.
     */
    private void handleResult(Response.ResultCode code) {
        if (isViewDestroyed()) {
            return;
        }

        // Error response: show a toast and an error message
        if (code != null && code != Response.ResultCode.OK) {
            String errorMsg =
                    ErrorMessages
                            .getResponseErrorMessage(activity.getApplicationContext(), code);

            ToastUtil.showToast(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);

            hideEmptyView();
            showMessage(R.string.program_detail_failed);
            return;
        }

        if (programInfo == null || code == null) {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.channel_setup_undefined_error,
                    Toast.LENGTH_SHORT);
            hideEmptyView();
            showMessage(R.string.remote_apps_load_failed);
            return;
        }

        reloadPager();
        updateAiringUuidAndLoad();
        if (firstLoad) {
            setCurrentPage(currentPage, false);
            firstLoad = false;
        }
        showEmptyState(false);
    }

    /**
     * Moves handleResult onto handler3's thread, the one that ran onCreate, whichever thread the
     * detail client calls back on.
     */
    private void postResult(Response.ResultCode code) {
        final Response.ResultCode resultCode = code;
        handler3.post(new Runnable() {
            @Override
            public void run() {
                handleResult(resultCode);
            }
        });
    }

    /**
     * Stored before posting so handleResult, which runs later, finds it set; the choose-program
     * log needs it too.
     */
    private void setProgramInfo(MetaProgramInfo metaprogram) {
        programInfo = metaprogram;
        postResult(Response.ResultCode.OK);
        logTuneEvent();
    }

    //
    // Refreshes the page when a remote key broadcast arrives for the last used renderer.
    //
    private final BroadcastReceiver remoteKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            if (getActivity() == null) {
                return;
            }

            // Registered in onResume and removed in onPause; it only refreshes when the last
            // control device is "Dmr" and the broadcast's "uuid" extra equals the saved LIVE
            // renderer uuid.
            if ("com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager.REMOTE_KEY_ACTION".equals(action)) {
                String deviceSelected = new LastControlDeviceStore(getActivity()).getLastControlDeviceForType(1);
                if (deviceSelected == null) {
                    return;
                }

                if (!deviceSelected.equals("Dmr")) {
                    return;
                }

                LastDmrDeviceInfo lastDmrDeviceInfo = new LastDmrDeviceInfo(getActivity());
                String uuid = lastDmrDeviceInfo.getLastDeviceUuid(LastDmrDeviceInfo.DmrDeviceInfoType.LIVE);

                if (!intent.getStringExtra("uuid").equals(uuid)) {
                    // In this case it is being updated for a different DMR device
                    return;
                }

                // The refresh is posted to handler3 instead of running inside onReceive.
                getMainHandler().post(new Runnable() {
                    public void run() {
                        refreshAll();
                    }
                });
            }
        }
    };

    private DmcPelneRaManager getDmcPelneRaManager() {
        return dmcPelneRaManager;
    }

    private Handler getMainHandler() {
        return handler3;
    }

    void selectIrDevice(String uuid) {
        tuneWithIrDevice(uuid);
    }

    /**
     * Reports only with program info, an activity, a logger and an airing id; without an airing
     * the broadcasting type is empty.
     */
    private void logTuneEvent() {
        if (programInfo == null || getActivity() == null || actionLogger == null || airingId == null) {
            return;
        }
        String broadcastingType = airing != null ? getBroadcastingType(airing.getChannelid()) : "";
        actionLogger.reportChooseProgram(placement, toppicksServiceId, programServiceId, airingId, ChannelTypeMapper.nameToUri(broadcastingType));
    }

    /**
     * A uuid with no device record logs nothing, and the play report also needs an airing id.
     */
    private void logDeviceSelection(String uuid) {
        if ((programInfo == null) || (uuid == null)) {
            return;
        }

        Context context = getActivity().getApplicationContext();
        DeviceRecord record = DeviceRecordUtils.findRecordByUuid(context, uuid);
        if (record == null) {
            return;
        }

        String id = getProgramIdValue();
        String category = getCategory();
        ActionLogEntry programToLog = new ActionLogEntry.Builder(id, category).build();
        actionLogger.reportRecClick(record, programToLog, ExecuteType.mainunit);

        if (airingId != null) {
            actionLogger.reportPlayProgram(ActionLogUtil.Placement.DETAIL_CONTENT, record, airingId,
                    ChannelTuner.getTuneLogInformation(airing.getChannelid(), airing.getSignal(), record.getUuid(), getActivity()),
                    ChannelTypeMapper.nameToUri(getBroadcastingType(airing.getChannelid())));
        }
    }

    /**
     * Example: a start of 20:00:00 with a duration of 1800 seconds ends at 20:30:00, so the check
     * is true from 20:00:00 up to but not including 20:30:00. A missing airing, empty start, zero
     * duration or unparseable start gives false.
     */
    private boolean isAiringInProgress() {
        if (airing == null) {
            return false;
        }
        String startString = airing.getStartTime();
        int duration = airing.getDuration();
        if (TextUtils.isEmpty(startString) || duration == 0) {
            return false;
        }
        Date startDate = ProgramDisplayUtils.parseCsxDate(startString);
        if (startDate == null) {
            return false;
        }
        long endTime = startDate.getTime() + duration * 1000;
        long currentTime = System.currentTimeMillis();
        return startDate.getTime() <= currentTime && currentTime < endTime;
    }

    boolean isAiringOnNow() {
        return isAiringInProgress();
    }

    boolean canUseRemote() {
        return hasRemoteDevice();
    }

    /**
     * A new device choice drops the streaming session kept for the previous renderer, so the page
     * no longer offers its remote.
     */
    private void resetDeviceSelection() {
        StreamingPlayer.setCurrentSessionId(null);
    }

    private void refreshAll() {
        refreshContent();
    }

    FragmentActivity getToastActivity() {
        return activity;
    }

    FragmentActivity getAppActivity() {
        return activity;
    }

    FragmentActivity getInitActivity() {
        return activity;
    }

    private String getCategory() {
        return programInfo == null ? null : programInfo.getCategory();
    }

    /**
     * Unlike the IR path, no device is marked on the IR remote manager; the tune goes through
     * startXsrsTune, then the uuid is saved under key 1 and the selection logged.
     */
    void tuneWithXsrs(String uuid) {
        if (airing == null || isViewDestroyed()) {
            return;
        }

        String channelId = airing.getChannelid();

        ChannelTuner.startXsrsTune(channelId, uuid, activity, new RemoteErrorHandler(activity));

        new LastControlDeviceStore(activity.getApplicationContext()).saveDeviceForType(uuid, 1);
        logDeviceSelection(uuid);
    }

    /**
     * Each call builds a new EpgChannelCache and keeps the found channel in fields; an unknown
     * channel yields an empty string.
     */
    String getBroadcastingType(String channelId) {
        epgChannelCache = new EpgChannelCache(activity);
        epgChannel = epgChannelCache.getEpgChannel(channelId);
        return epgChannel != null ? epgChannel.getBroadcastingType() : "";
    }

    /**
     * Watch-button listener bound in loadPrograms; it holds the fragment through a WeakReference
     * so the bar does not keep it reachable, and does nothing once the fragment, its view or its
     * activity is gone.
     */
    public static class FunctionBarListener implements DetailFunctionBar.OnWatchClickListener {
        WeakReference<ProgramDetailFragment2> fragmentRef;

        public FunctionBarListener(ProgramDetailFragment2 f) {
            fragmentRef = new WeakReference<ProgramDetailFragment2>(f);
        }

        @Override
        public void onWatchClick(View v, boolean isTuneButton) {
            ProgramDetailFragment2 f = fragmentRef.get();

            if (f == null || f.isViewDestroyed() || f.getActivity() == null) {
                return;
            }

            // The tune button opens the reservation preparation screen only when both the airing
            // and program info are known, then sends the local "update.toppicks.intent" broadcast;
            // any other button shows the no-content notice.
            if (isTuneButton) {
                boolean canTuneOnMobile = (f.getAiring() != null && f.getProgramInfo() != null);
                if (canTuneOnMobile) {
                    RecReservationPreparationFragment.newInstance(f.getActivity(), f.getAiring(), f.getChannelSignal(), f.getProgramInfo(), f.getAiringId(), f.isFromRecordingReminder());
                    LocalBroadcastManager.getInstance(fragmentRef.get().getActivity()).sendBroadcast(new Intent("update.toppicks.intent"));
                }
            } else {
                String title = f.getString(R.string.player_no_content);
                String message = f.getString(R.string.program_detail_error);
                new ConfirmDialog(f.getActivity())
                        .setTitleResId(R.string.program_detail_notice)
                        .setTitleAndMessage(title, message, message)
                        .setPositiveButton(R.string.dialog_ok_label, null)
                        .create().show();
            }
        }
    }

    /**
     * Keeps airing's uuid in step with airingId, then binds the watch button; nothing happens
     * before program info is loaded.
     */
    private void updateAiringUuidAndLoad() {
        if (programInfo == null) {
            return;
        }

        if (airing != null) {
            airing.setAiringUuid(airingId);
        }

        loadPrograms();
    }

    private void loadPrograms() {
        if (isViewDestroyed()) {
            return;
        }
        functionBar.bindWatchButton(airing, channelSignal, new FunctionBarListener(this));
    }

    /**
     * Called from onCreate, before onCreateView reads airing and fromRecordingReminder; a missing
     * reminder flag counts as false.
     */
    private void readArguments() {
        airingId = getArguments().getString("program_detail_airing_id_key");

        programId = getArguments().getString("program_detail_program_id_key");

        title = getArguments().getString("program_detail_title_key");

        airing = (ParceAiring) getArguments().getParcelable("program_detail_airing_key");

        channelSignal = getArguments().getString("program_channel_signal_key");

        channelNumber = getArguments().getString("program_channel_number_key");

        placement = (ActionLogUtil.Placement) getArguments().getSerializable("placement");

        toppicksServiceId = getArguments().getString("arg_service_id_of_toppicks_tab");

        programServiceId = getArguments().getString("arg_service_id_of_program");

        fromRecordingReminder = getArguments().getBoolean("detail_from_recording_reminder_key", false);
    }

    /**
     * isLargeScreen comes only from the Japan country check, and shouldShowBar returns it.
     */
    public void updateLargeScreenFlag() {
        isLargeScreen = CountryChecks.isJapan();
    }

    /**
     * Returns the adapter made by createPagerAdapter3, or null before that and after
     * onDestroyView.
     */
    @Override
    public FragmentStatePagerAdapter createPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public boolean shouldShowBar() {
        return isLargeScreen;
    }

    /**
     * Does nothing until program info is loaded, then rebuilds the bar and device lists, rebinds
     * the watch button, updates the remote controls and shows or hides the bar. Callers are
     * onResume, the sync runnable, the remote-key receiver and a successful streaming launch.
     */
    private void refreshContent() {
        if (programInfo == null) {
            return;
        }

        updateLargeScreenFlag();
        setupFunctionBar();
        updateAiringUuidAndLoad();
        updateRemoteVisibility();

        if (shouldShowBar()) {
            getFunctionBar().showBar();
        } else {
            getFunctionBar().hideBar();
        }
    }

    /**
     * The primary button and device selector are shown only when hasRemoteDevice is true and the
     * bar holds at least one device; in every other case both are hidden.
     */
    private void updateRemoteVisibility() {
        if (hasRemoteDevice()) {
            if (functionBar.getDeviceNum() <= 0) {
                functionBar.hidePrimaryButton();
                functionBar.hideDeviceSelector();
                return;
            }
        } else {
            functionBar.hidePrimaryButton();
            functionBar.hideDeviceSelector();
            return;
        }
        functionBar.showPrimaryButton();
        functionBar.showDeviceSelector();
    }

    private boolean hasRemoteDevice() {
        if (deviceAdapter == null) {
            return false;
        }

        // The checks run in order and stop at the first true one: tunable by channel signal,
        // watchable through deviceAdapter, then tunable by signal and channel number.
        if (RelatedFragmentFactory.isTunableFor(getActivity(), airing, channelSignal)
                || deviceAdapter.isAiringWatchable(airing)
                || RelatedFragmentFactory.isTunableForNumber(getActivity(), airing, channelSignal, channelNumber)) {
            return true;
        }

        return false;
    }

    /**
     * A stored session is usable only if it is non-null, still registered with the remote client
     * manager, and the airing still has a remote device.
     */
    private boolean isRemoteAvailable(String sessionId) {
        if (sessionId == null) {
            return false;
        }

        if (!((TvSideView) getActivity().getApplication()).getRemoteClientManager().isRegistered(sessionId)) {
            return false;
        }

        if (!hasRemoteDevice()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, loaded info only reposts OK, which rebuilds the pager;
        // otherwise loading starts again.
        loadProgramOrRetry();
    }

    /**
     * True only when the channel's broadcasting type is exactly "BS4K"; set in onCreateView before
     * setupDeviceList reads it.
     */
    private boolean isBs4k;
    private boolean isLargeScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler3 = new Handler();

        // Taken from the application once and released in onDestroy.
        if (dmcPelneRaManager == null) {
            dmcPelneRaManager = ((TvSideView) getActivity().getApplication()).getDmcPelneRaManager();
        }

        readArguments();
    }

    /**
     * Task run by the SyncRefresher, which onResume creates and onPause cancels.
     */
    private final Runnable syncRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            refreshAll();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // isBs4k is settled before setupFunctionBar because setupDeviceList uses it to pick the
        // default device.
        if (airing != null) {
            String broadcastingType = getBroadcastingType(airing.getChannelid());
            if (!TextUtils.isEmpty(broadcastingType)) {
                isBs4k = broadcastingType.equals("BS4K");
            }
        }

        updateLargeScreenFlag();

        setupFunctionBar();
        updateRemoteVisibility();
        // A season's airing offers the reminder of its season.
        if (fromRecordingReminder) {
            functionBar.setSeasonId(getArguments().getString("program_detail_season_id_key"));
            functionBar.showReminderButton();
        }

        // 各タブを初期化する
        createPagerAdapter3();

        setAdapterWithLimit(pagerAdapter, false);

        currentPage = pagerAdapter.getDetailPageIndex();

        // Starts a BackgroundCallTask for the saved LIVE renderer uuid on the shared executor.
        new BackgroundCallTask(getLastDmrActivity(), new LastDmrDeviceInfo(getLastDmrActivity()).getLastDeviceUuid(LastDmrDeviceInfo.DmrDeviceInfoType.LIVE)).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so hasRemoteDevice and the program-info checks answer as
        // unloaded from here on.
        deviceAdapter = null;
        programInfo = null;
        super.onDestroy();
        if (getDmcPelneRaManager() != null) {
            getDmcPelneRaManager().release();
            dmcPelneRaManager = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A later reloadPagerWith then builds a fresh adapter.
        pagerAdapter = null;
    }

    @Override
    public void onPause() {
        // Undoes onResume: the refresher is cancelled, the page saved and the receiver removed.
        syncRefresher.cancel();
        super.onPause();
        currentPage = getCurrentPage();
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(remoteKeyReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A no-op while program info is missing; the load below then fills the pager through
        // handleResult.
        refreshContent();

        syncRefresher = new SyncRefresher(getHandler(), syncRunnable);
        syncRefresher.start();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager.REMOTE_KEY_ACTION");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(remoteKeyReceiver, intentFilter);

        if (programInfo == null) {
            loadProgramOrRetry();
        }
        announceForAccessibility();
    }

    @Override
    public void onStart() {
        super.onStart();
        hideMessage();

        // onStart runs after onCreateView, so deviceAdapter is already built when
        // isRemoteAvailable checks hasRemoteDevice.
        String currentSessionId = StreamingPlayer.getCurrentSessionId();
        if (isRemoteAvailable(currentSessionId)) {
            StreamingPlayer player = ((TvSideView) getActivity().getApplication()).getPlayerController();
            player.reset();

            String channelId = airing.getChannelid();

            // This ChannelTuner is the common.tuning class, not the imported devicecontrol one.
            com.draratro.tvsideview.common.tuning.ChannelTuner tuner = new com.draratro.tvsideview.common.tuning.ChannelTuner(getActivity(), channelId);
            player.setTuner(tuner);
            player.parseChannelId(channelSignal);

            String serviceId = ProgramDisplayUtils.getServiceIdForChannel(channelId, activity);
            player.connectAndPlay(currentSessionId, serviceId, channelId, new BroadcastListener() {
                @Override
                public void onStreamingResult(StreamingResult streamingResult) {
                }

                @Override
                public void onBroadcastMetadata(BroadcastingTypeManager.BroadcastingType broadcastType, String serviceId, BrowseMetadataInfo metadata) {
                    if (getActivity() == null) {
                        return;
                    }

                    // Metadata goes to the manager only when the last control device is "Dmr",
                    // together with the saved LIVE renderer uuid.
                    String deviceSelected = new LastControlDeviceStore(getActivity()).getLastControlDeviceForType(1);
                    if (deviceSelected == null) {
                        return;
                    }

                    if (!deviceSelected.equals("Dmr")) {
                        return;
                    }

                    LastDmrDeviceInfo lastDmrDeviceInfo = new LastDmrDeviceInfo(getActivity());
                    String uuid = lastDmrDeviceInfo.getLastDeviceUuid(LastDmrDeviceInfo.DmrDeviceInfoType.LIVE);

                    getDmcPelneRaManager().setMetadata(metadata, uuid);
                }
            });
        } else {
            // An unusable session id is dropped, so later checks do not try it again.
            StreamingPlayer.setCurrentSessionId(null);
        }
    }
}
