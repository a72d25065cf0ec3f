/*
 * Shows the detail screen for one recorded title: a header with action buttons, a tab pager and,
 * when the owning device supports transfer, an embedded download-progress fragment. onCreateView
 * looks up the recorded entry by uuid and info id, resolves the device record, then builds the
 * header, the actions and the pager in that order. TransferStateListener callbacks from the
 * download fragment decide whether the transfer and secondary header buttons are enabled. Transfer
 * and delete go through confirmation dialogs, watch-on-device starts an initialize sequence, and
 * play-on-device sends a play request through the recording manager. A local receiver for player
 * plugin updates is registered only between onResume and onPause.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceCategory;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordType;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.player.LogInfo;
import com.draratro.tvsideview.common.player.PlayerHolder;
import com.draratro.tvsideview.common.player.PlayerInfo;
import com.draratro.tvsideview.common.player.PlayerPluginManager;
import com.draratro.tvsideview.common.player.PlayerRegistry;
import com.draratro.tvsideview.common.recording.RecordingManager;
import com.draratro.tvsideview.common.recording.db.RecordedContentEntry;
import com.draratro.tvsideview.common.soap.action.TransferCallback;
import com.draratro.tvsideview.common.soap.cds.ContentVideoItemInfo;
import com.draratro.tvsideview.common.telvalin.TransferSupport;
import com.draratro.tvsideview.functions.PlayerListBuilder;
import com.draratro.tvsideview.functions.detail.DetailActionType;
import com.draratro.tvsideview.functions.detail.DetailFragmentFactory;
import com.draratro.tvsideview.functions.detail.ui.DetailsPagerTabStrip;
import com.draratro.tvsideview.functions.recording.RecordedPagerAdapter;
import com.draratro.tvsideview.functions.recording.title.callback.RecordedTitleCallback;
import com.draratro.tvsideview.functions.recording.title.callback.RecordedTitleListener;
import com.draratro.tvsideview.functions.search.detail.VideoTabsDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.WatchOnDeviceInitializeSequence;
import com.draratro.tvsideview.util.TransferSizeFormatter;
import com.draratro.tvsideview.util.dialog.PlayerDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class RecordedContentTabsFragment extends VideoTabsDetailFragment implements TransferStateListener {

    static final String TAG = RecordedContentTabsFragment.class.getSimpleName();

    /**
     * Taken from the application in onCreateView; used both to load the recorded entry and to send
     * play requests.
     */
    RecordingManager recordingManager;

    /**
     * Stays null when no entry matches the uuid and info id, in which case onCreateView skips all
     * header and pager setup.
     */
    RecordedTitleInfo recordedTitle;

    /**
     * Left null for unregistered titles; a null record hides the download area and the device
     * button in setupHeader.
     */
    DeviceRecord deviceRecord;

    /**
     * Read only for registered titles; setupActions switches on it, so it must be set before
     * actions are built.
     */
    DeviceRecordType recordType;

    /**
     * True when the uuid is null or equals the fixed constant checked in onCreateView; it disables
     * the Play action.
     */
    boolean unregistered;

    Fragment childFragment;

    /**
     * Created only by showDownloadFragment for transfer-capable devices; while it is null, the
     * visibility callbacks do nothing.
     */
    TitleInfoDownloadFragment downloadFragment;

    /**
     * Null whenever no progress dialog is active; hideProgress always resets it.
     */
    private ProgressDialog progressDialog;

    /**
     * The most recent message dialog, dismissed by showMessage before a new one replaces it.
     */
    private AlertDialog infoDialog;

    PlayerHolder playerHolder;

    /**
     * Player chosen for the most recent startPlayOnDevice call.
     */
    PlayerInfo playerInfo;

    /**
     * Each listener is created once per fragment instance, so updateHeaderButtons can detach a
     * listener and later reattach the same one.
     */
    private final View.OnClickListener transferClickListener = new TransferClickListener(this);

    final RecordedTitleCallback titleCallback = new RecordedTitleCallbackImpl(this);

    private final View.OnClickListener secondaryButtonClickListener = new SecondaryButtonClickListener(this);

    final RecordedTitleListener titleListener = new RecordedTitleListenerImpl(this);

    private final View.OnClickListener deviceButtonClickListener = new DeviceButtonClickListener(this);

    private final View.OnClickListener headerClickListener = new HeaderClickListener(this);

    /**
     * Registered in onResume and unregistered in onPause, so plugin updates are only handled while
     * the fragment is resumed.
     */
    private final BroadcastReceiver playerPluginReceiver = new PlayerPluginUpdateReceiver(this);

    // Accessors used by the listener classes in this package.
    static void access$4400(RecordedContentTabsFragment fragment, int messageId) {
        fragment.showProgress(messageId);
    }

    static void access$4600(RecordedContentTabsFragment fragment, long requiredSize, long remainingSize) {
        fragment.showRemainSpaceError(requiredSize, remainingSize);
    }

    static void access$4700(RecordedContentTabsFragment fragment, Context context) {
        fragment.checkRegistration(context);
    }

    static void access$4900(RecordedContentTabsFragment fragment, String targetId, PlayerInfo playerInfo) {
        fragment.startPlayOnDevice(targetId, playerInfo);
    }

    static void access$5000(RecordedContentTabsFragment fragment, String message, boolean finishOnClose) {
        fragment.showPlayerDialog(message, finishOnClose);
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        // Hands the fragment's own arguments to the adapter, so the tabs see the same ARG_INFO_ID
        // and ARG_UUID as this screen.
        return new RecordedPagerAdapter(getChildFragmentManager(), getActivity(), new DetailFragmentFactory(), getArguments());
    }

    @Override
    protected void onPagerReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed before the receiver is registered, because updates that happened
        // while paused arrived with no receiver registered.
        PlayerPluginManager.getInstance().refresh();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.tvsideview.common.player.PlayerManager.PLAYER_PLUGIN_UPDATE_ACTION");
        // The application context is used here and again in onPause; registration and
        // unregistration must go to the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(this.hostActivity.getApplicationContext()).registerReceiver(this.playerPluginReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this.hostActivity.getApplicationContext()).unregisterReceiver(this.playerPluginReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerPluginManager.getInstance().refresh();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.unregistered = false;
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (getViewPager() != null) {
            this.currentItem = getViewPager().getCurrentItem();
        }
        this.unregistered = false;
        this.childFragment = getFragmentManager().findFragmentById(getId());
        this.childFragment.onAttach(this.hostActivity);
        this.playerHolder = ((TvSideView) this.hostActivity.getApplication()).getPlayerHolder();
        Bundle arguments = getArguments();
        // Both the info id and the uuid are needed to find the entry; if none is found, the view
        // is returned without header, pager or setLoadingVisible(false).
        int infoId = arguments.getInt("ARG_INFO_ID");
        this.uuid = arguments.getString("ARG_UUID");
        this.recordingManager = ((TvSideView) getActivity().getApplicationContext()).getRecordingManager();
        RecordedContentEntry entry = this.recordingManager.getRecordedContent(this.uuid, infoId);
        if (entry != null) {
            this.recordedTitle = new RecordedTitleInfo(entry);
            this.title = this.recordedTitle.getTitle();
            // An object id of -1 means there is none, so the string title id is used instead;
            // object id 42 gives contentId "42".
            if (this.recordedTitle.getObjectId() != -1) {
                this.contentId = Integer.toString(this.recordedTitle.getObjectId());
            } else {
                this.contentId = this.recordedTitle.getTitleId();
            }
            // No device record is looked up for an unregistered title, which leaves deviceRecord
            // and recordType null.
            if (this.uuid == null || this.uuid.equals("00000000-0000-0000-0000-000000000000")) {
                this.unregistered = true;
            } else {
                this.deviceRecord = ((TvSideView) getActivity().getApplication()).getDeviceRecordManager().getDeviceRecord(this.uuid);
                this.recordType = this.deviceRecord.getRecordType();
                this.recordedTitle.setDeviceName(this.deviceRecord.getDisplayName());
            }
            if (((TvSideView) getActivity().getApplication()).isTabletLayout()) {
                DetailsPagerTabStrip detailsPagerTabStrip = (DetailsPagerTabStrip) onCreateView.findViewById(R.id.pager_header);
                detailsPagerTabStrip.setDrawFullUnderline(false);
                detailsPagerTabStrip.setTabIndicatorColor(16777215);
            }
            // setupHeader depends on deviceRecord and unregistered already being set, and the
            // pager adapter is attached only after the header is ready.
            setupHeader(onCreateView);
            updateHeaderLayout();
            updateTransferState();
            setPagerAdapter(createPagerAdapter());
            setLoadingVisible(false);
        }
        return onCreateView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Removes the share item after the superclass has built the menu, so recorded titles offer
        // no share action.
        menu.removeItem(R.id.menu_id_share);
    }

    @Override
    protected void setPagerAdapter(PagerAdapter pagerAdapter) {
        // Tablets use the superclass behaviour; on phones the adapter comes from
        // createPagerAdapter instead of the argument, and the tab strip is configured and bound
        // here.
        if (((TvSideView) getActivity().getApplication()).isTabletLayout()) {
            super.setPagerAdapter(pagerAdapter);
            return;
        }
        PagerAdapter createPagerAdapter = createPagerAdapter();
        getViewPager().setAdapter(createPagerAdapter);
        getTabStrip().setTabOptions(true, false, false, false);
        getTabStrip().setViewPager(getViewPager());
    }

    /**
     * The download area is shown only when there is a device record and TransferSupport accepts
     * its type. The device button needs a device record. Buttons start in the not-downloading
     * state, and the download fragment corrects them through its callback. onContentReady runs
     * last so the actions are built on a fully initialised header.
     */
    protected void setupHeader(View view) {
        this.header.setHeaderClickListener(this.headerClickListener);
        this.header.initTitleArea();
        this.header.initInfoArea();
        this.header.initExtraArea();
        if (this.deviceRecord != null) {
            if (TransferSupport.isSupported(this.deviceRecord.getDeviceType())) {
                this.header.showDownloadArea();
                showDownloadFragment();
            } else {
                this.header.hideDownloadArea();
            }
            this.header.showDeviceButton();
            this.header.setDeviceButtonClickListener(this.deviceButtonClickListener);
        } else {
            this.header.hideDownloadArea();
            this.header.hideDeviceButton();
        }
        this.header.refresh();
        updateHeaderButtons(false);
        onContentReady(view);
    }

    @Override
    protected void setupActions() {
        this.header.setMainAction(DetailActionType.Play);
        if (this.unregistered) {
            this.header.setMainActionDisabled(true);
            return;
        }
        switch (this.recordType) {
            case DEDICATED_XSRS:
                this.header.setMainActionDisabled(true);
                return;
            default:
                ArrayList<DeviceRecord> arrayList = new ArrayList<>();
                arrayList.add(this.deviceRecord);
                this.header.setDeviceList(arrayList);
                PlayerListBuilder playerListBuilder = new PlayerListBuilder(this.hostActivity);
                this.header.setPlayerList(playerListBuilder.build(0));
                this.header.setOnPlayerSelectedListener(new PlayerSelectedListener(this));
                return;
        }
    }

    @Override
    protected void onContentReady(View view) {
        // Actions are built only when the action area is visible and there is either a uuid or an
        // unregistered title.
        if (!isActionAreaHidden() && (this.uuid != null || this.unregistered)) {
            this.header.initActionArea();
            setupActions();
        }
    }

    /**
     * Only the protected icon depends on the title; nothing happens while recordedTitle is null.
     */
    final void updateTransferState() {
        if (this.recordedTitle != null) {
            if (this.recordedTitle.isProtected()) {
                this.header.setProtectedIconVisible(true);
            } else {
                this.header.setProtectedIconVisible(false);
            }
        }
    }

    /**
     * If the copy control requires a move and the title is protected, the user is first asked to
     * unprotect, and the method returns without setting a transfer target. Otherwise the move or
     * copy message is chosen, and the target is stored before the confirmation dialog opens, so
     * its listener finds it on the title.
     */
    final void confirmTransfer(ContentVideoItemInfo contentVideoItemInfo, String str, TransferCallback transferCallback) {
        String string;
        if (TransferSupport.isMoveRequired(contentVideoItemInfo.getCopyControl())) {
            if (this.recordedTitle.isProtected()) {
                PlayerDialogFragment.show(getActivity(), R.string.IDMR_TEXT_MSG_TRANSFER_UNPROTECT, R.string.IDMR_TEXT_COMMON_OK_STRING, R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new UnprotectConfirmListener(this, contentVideoItemInfo, str, transferCallback), true);
                return;
            }
            string = getString(R.string.IDMR_TEXT_MSG_TRANSFER_RECCONTENT_MOVE);
        } else {
            string = getString(R.string.IDMR_TEXT_MSG_TRANSFER_RECCONTENT);
        }
        this.recordedTitle.setTransferTarget(str);
        PlayerDialogFragment.show(getActivity(), string, R.string.IDMR_TEXT_COMMON_OK_STRING, R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new TransferConfirmListener(this, transferCallback), true);
    }

    /**
     * Both byte counts are formatted for the message, required size first and remaining size
     * second, and the dialog is shown with finishOnClose set to true.
     */
    private void showRemainSpaceError(long requiredSize, long remainingSize) {
        String remainingText = TransferSizeFormatter.format(remainingSize);
        showPlayerDialog(getString(R.string.IDMR_TEXT_MSG_TRANSFER_REMAIN_NOT_ENOUGH, new Object[]{TransferSizeFormatter.format(requiredSize), remainingText}), true);
    }

    final void confirmDelete() {
        PlayerDialogFragment.show(getActivity(), R.string.IDMR_TEXT_DELETE_CONTENTS_CONFIRMATION, R.string.IDMR_TEXT_COMMON_OK_STRING, R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new DeleteConfirmListener(this), true);
    }

    /**
     * The action is logged with the title, channel and start time before the sequence starts for
     * the title's own device uuid.
     */
    final void watchOnDevice() {
        ((TvSideView) getActivity().getApplication()).getActionLogger().sendWatchOnDeviceLog(TVSideViewActionLogger.Placement.RECORDED_CONTENT, this.recordedTitle.getTitle(), this.recordedTitle.getChannelName(), this.recordedTitle.getStartTime());
        WatchOnDeviceInitializeSequence.start(this.hostActivity, this.recordedTitle.getDeviceUuid(), new WatchOnDeviceCallback(this));
    }

    /**
     * Does nothing once the host activity is gone. The play request pairs the target id with the
     * title's title id, and its callback wraps a handler bound to the application context and that
     * same target.
     */
    private void startPlayOnDevice(String str, PlayerInfo playerInfo) {
        Logger.debug(TAG, "startPlayTitleOnDevice()");
        if (this.hostActivity != null) {
            this.playerInfo = playerInfo;
            String titleId = this.recordedTitle.getTitleId();
            this.recordingManager.requestPlay(str, titleId, new PlayRequestCallback(this, new PlayOnDeviceHandler(this, this.hostActivity.getApplicationContext(), str), str, titleId, playerInfo));
        }
    }

    /**
     * Returns null when the start time cannot be parsed, because logInfo is only created after a
     * successful parse. Broadcast types 2, 3 and 4 map to short codes, and any other value leaves
     * the code null. The start time must include a numeric zone, matching the Z pattern.
     */
    final LogInfo createLogInfo() {
        LogInfo logInfo = null;
        try {
            String str;
            switch (this.recordedTitle.getBroadcastType()) {
                case 2:
                    str = "dtb";
                    break;
                case 3:
                    str = "bsd";
                    break;
                case 4:
                    str = "csd";
                    break;
                default:
                    str = null;
                    break;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date parse = simpleDateFormat.parse(this.recordedTitle.getStartTime());
            TimeZone timeZone = simpleDateFormat.getTimeZone();
            logInfo = new LogInfo();
            // Without a device record, the device id is set to the empty string and the DMS device
            // id is left unset.
            if (this.deviceRecord != null) {
                logInfo.setDeviceId(this.deviceRecord.getDeviceId());
                logInfo.setDmsDeviceId(this.deviceRecord.getDmsDeviceId());
            } else {
                logInfo.setDeviceId("");
            }
            logInfo.setBroadcastType(str);
            String serviceId = this.recordedTitle.getServiceId();
            // Integer.decode accepts decimal, 0x-prefixed hex and leading-zero octal, so "0x0400"
            // gives 1024.
            if (serviceId != null) {
                logInfo.setServiceId(Integer.decode(serviceId).intValue());
            }
            logInfo.setRecordStartTime(simpleDateFormat2.format(parse));
            // offset in whole hours
            logInfo.setTimezoneOffset(timeZone.getOffset(parse.getTime()) / 3600000);
            Logger.verbose(TAG, "DmsDeviceId:" + logInfo.getDmsDeviceId());
            Logger.verbose(TAG, "BroadcastType:" + logInfo.getBroadcastType());
            Logger.verbose(TAG, "ServiceID:" + logInfo.getServiceId());
            Logger.verbose(TAG, "RecordStartTime:" + logInfo.getRecordStartTime());
            Logger.verbose(TAG, "TimezoneOffset:" + logInfo.getTimezoneOffset());
        } catch (ParseException e) {
            Logger.error(TAG, e.getClass().getSimpleName() + ":" + e.getMessage());
        }
        return logInfo;
    }

    /**
     * Dismisses any previous message dialog that is still showing. A new dialog is built only
     * while the fragment is added, because getResources needs an attached activity. It cannot be
     * cancelled, so only OK closes it, and finishOnClose is passed on to that button's listener.
     */
    final void showMessage(int messageId, boolean finishOnClose) {
        if (!(this.infoDialog == null || !this.infoDialog.isShowing() || this.infoDialog == null)) {
            this.infoDialog.dismiss();
        }
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(messageId));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new MessageDialogListener(this, finishOnClose));
            this.infoDialog = builder.create();
            this.infoDialog.show();
        }
    }

    /**
     * Uses hostActivity rather than getActivity, and OK is the only button.
     */
    private void showPlayerDialog(String str, boolean finishOnClose) {
        PlayerDialogFragment.show(this.hostActivity, str, R.string.IDMR_TEXT_COMMON_OK_STRING, new PlayerDialogListener(this), finishOnClose);
    }

    private void showProgress(int messageId) {
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(getResources().getString(messageId));
        // Because the dialog is not cancelable, only hideProgress closes it.
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    final void hideProgress() {
        if (isProgressShowing()) {
            this.progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so isProgressShowing reports false
        // afterwards.
        this.progressDialog = null;
    }

    final boolean isProgressShowing() {
        return this.progressDialog != null && this.progressDialog.isShowing();
    }

    /**
     * The NASNE flag is passed so the download fragment can look up the matching transfer.
     * replace, rather than add, keeps a single fragment in the download container if this runs
     * again.
     */
    private void showDownloadFragment() {
        boolean isNasne;
        if (this.deviceRecord.getDeviceType() == DeviceType.NASNE) {
            isNasne = true;
        } else {
            isNasne = false;
        }
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        this.downloadFragment = TitleInfoDownloadFragment.newInstance(this.recordedTitle.getDeviceUuid(), this.recordedTitle.getTitleId(), isNasne);
        beginTransaction.replace(R.id.download_fragment, this.downloadFragment);
        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        beginTransaction.commit();
        // commit is asynchronous, so the new fragment's onStart, which calls checkDownload and
        // through it this listener, runs only after this line has set the listener.
        this.downloadFragment.setListener(this);
    }

    @Override
    public void onDownloadVisibilityChanged(boolean visible) {
        // Ignored once the activity is gone or when no download fragment exists. A visible
        // download disables the header buttons.
        if (this.downloadFragment != null && getActivity() != null) {
            FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
            if (visible) {
                beginTransaction.show(this.downloadFragment);
            } else {
                beginTransaction.hide(this.downloadFragment);
            }
            beginTransaction.commit();
            updateHeaderButtons(visible);
        }
    }

    @Override
    public void onDownloadHidden() {
        // Hides the fragment and always restores the not-downloading button state.
        if (this.downloadFragment != null && getActivity() != null) {
            FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
            beginTransaction.hide(this.downloadFragment);
            beginTransaction.commit();
            updateHeaderButtons(false);
        }
    }

    private void updateHeaderButtons(boolean downloading) {
        if (getActivity() != null && this.header != null) {
            // An active download or a locked title disables both buttons and detaches their
            // listeners. Otherwise the secondary button is enabled, and the transfer button is
            // enabled only for transferable titles.
            if (downloading || this.recordedTitle.isLocked()) {
                this.header.setTransferButtonEnabled(false);
                this.header.setTransferButtonClickListener((View.OnClickListener) null);
                this.header.setSecondaryButtonEnabled(false);
                this.header.setSecondaryButtonClickListener((View.OnClickListener) null);
            } else {
                this.header.setSecondaryButtonEnabled(true);
                this.header.setSecondaryButtonClickListener(this.secondaryButtonClickListener);
                if (this.recordedTitle.isTransferable()) {
                    this.header.setTransferButtonEnabled(true);
                    this.header.setTransferButtonClickListener(this.transferClickListener);
                    return;
                }
                this.header.setTransferButtonEnabled(false);
                this.header.setTransferButtonClickListener((View.OnClickListener) null);
            }
        }
    }

    /**
     * The dialog cannot be cancelled. If the window is no longer valid when it is shown, the
     * BadTokenException is logged instead of being thrown.
     */
    private void showErrorDialog(Context context, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new RemoteWatchDialogListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
        AlertDialog create = builder.create();
        create.setCancelable(false);
        try {
            create.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.error(TAG, "Add Registration Show Error Dialog BadTokenException");
        }
    }

    /**
     * If the registry holds a registration tied to another player, it is cleared and an error is
     * shown. Otherwise the XSRS devices are scanned, and the first one with remote access
     * available but not yet registered ends the search. The prompt appears only if such a device
     * exists and remote watch is supported; an empty device list gives found = false.
     */
    private synchronized void checkRegistration(Context context) {
        boolean found;
        PlayerRegistry registry = PlayerRegistry.getInstance();
        if (registry.hasRegistration(context) && registry.isRegisteredWithOtherPlayer(context)) {
            Logger.debug(TAG, "RA registered with Other Player");
            registry.clearRegistration(context);
            showErrorDialog(context, R.string.IDMR_TEXT_MSG_EXIST_REMOTE_WATCH_DEVICE_WITH_OTHER_PLAYERS);
        } else {
            Iterator<DeviceRecord> it = ((TvSideView) this.hostActivity.getApplication()).getDeviceRecordManager().getDeviceRecords(DeviceCategory.XSRS).iterator();
            while (true) {
                if (it.hasNext()) {
                    DeviceRecord next = it.next();
                    if (next.isRemoteAccessAvailable() && !next.isRemoteAccessRegistered()) {
                        found = true;
                        break;
                    }
                } else {
                    found = false;
                    break;
                }
            }
            if (found && registry.isRemoteWatchSupported(context)) {
                showErrorDialog(context, R.string.IDMR_TEXT_MSG_EXIST_REMOTE_WATCH_DEVICE);
            }
        }
    }
}
