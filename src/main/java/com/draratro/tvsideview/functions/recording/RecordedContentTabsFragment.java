/*
 * Tabbed detail screen for one recorded title, identified by the ARG_UUID device key and the
 * ARG_INFO_ID recording id in its arguments. onCreateView reads the recording from
 * RecordingService, sets the detail title and id, looks up the DeviceRecord and its ScreenType,
 * prepares the playback buttons, and installs the pager adapter. Device selection depends on that
 * screen type: XSRS enables the select button, and other types list only this device. The player
 * manager singleton is reset on resume and on destroy. The screen also keeps one error dialog and
 * one spinner progress dialog in fields and replaces them as needed.
 */
package com.draratro.tvsideview.functions.recording;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.ScreenType;
import com.draratro.tvsideview.common.logging.Logger;
import com.draratro.tvsideview.common.player.PlayerCallback;
import com.draratro.tvsideview.common.player.PlayerController;
import com.draratro.tvsideview.common.player.PlayerManager;
import com.draratro.tvsideview.common.recording.RecordingService;
import com.draratro.tvsideview.common.recording.db.RecordingRecord;
import com.draratro.tvsideview.functions.EpgController;
import com.draratro.tvsideview.functions.detail.ButtonMode;
import com.draratro.tvsideview.functions.detail.DetailTabFactory;
import com.draratro.tvsideview.functions.detail.VideoTabsDetailFragment;
import com.draratro.tvsideview.functions.detail.ui.DetailsPagerTabStrip;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.WatchOnDeviceInitializeSequence;

import java.util.ArrayList;

public class RecordedContentTabsFragment extends VideoTabsDetailFragment {

    static final String TAG2 = RecordedContentTabsFragment.class.getSimpleName();

    /**
     * Each call builds a new TabsPagerAdapter from the child fragment manager and the fragment's
     * arguments.
     */
    @Override
    protected PagerAdapter createPagerAdapter() {
        return new TabsPagerAdapter(getChildFragmentManager(), getActivity(), new DetailTabFactory(), getArguments());
    }

    RecordingService recordingService;

    RecordingInfo recordingInfo;

    ScreenType recordingStatus;

    private AlertDialog dialog;

    private ProgressDialog progressDialog;

    DeviceRecord deviceRecord;

    PlayerController playerManager;

    Fragment fragmentHolder;

    PlayerCallback playerCallback;

    private final View.OnClickListener onPlayClickListener = new PlayClickListener(this);

    private final View.OnClickListener onStopClickListener = new StopClickListener(this);


    /**
     * Left empty; this screen fills its detail from RecordingService in onCreateView instead.
     */
    @Override
    protected void requestDetail() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume and again in onDestroy, so each return to this screen starts from
        // a reset PlayerManager.
        PlayerManager.getInstance().reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (getPager() != null) {
            tabPosition = getPager().getCurrentItem();
        }
        // Looks up the fragment occupying this fragment's id and calls its onAttach directly with
        // tvSideView.
        fragmentHolder = getFragmentManager().findFragmentById(this.getId());
        fragmentHolder.onAttach(this.tvSideView);

        playerManager = ((TvSideView) this.tvSideView.getApplication()).getPlayerController();
        Bundle args = getArguments();

        // ARG_INFO_ID and ARG_UUID together select the recording in RecordingService, and ARG_UUID
        // alone keys the device record further down.
        int infoId = args.getInt("ARG_INFO_ID");
        this.uuid = args.getString("ARG_UUID");

        Context ctx = getActivity().getApplicationContext();
        recordingService = ((TvSideView) ctx).getRecordingService();
        RecordingRecord info = recordingService.getRecordingInfo(this.uuid, infoId);

        this.recordingInfo = new RecordingInfo(info);
        this.detailTitle = this.recordingInfo.getTitle();

        // A numeric id of -1 means none, so the string id is used instead. For example, numeric 42
        // gives detailId "42".
        if (this.recordingInfo.getNumericId() != -1) {
            this.detailId = Integer.toString(this.recordingInfo.getNumericId());
        } else {
            this.detailId = this.recordingInfo.getStringId();
        }
        this.deviceRecord = ((TvSideView) getActivity().getApplication()).getDeviceRecordManager().getDeviceRecord(this.uuid);
        // Stored for refreshRecords, whose switch on this value decides how device selection is
        // shown.
        this.recordingStatus = this.deviceRecord.getScreenType();

        boolean isTablet = ((TvSideView) getActivity().getApplication()).isTablet();
        if (isTablet) {
            DetailsPagerTabStrip tabStrip = (DetailsPagerTabStrip) v.findViewById(R.id.pager_header);
            tabStrip.setDrawFullUnderline(false);
            tabStrip.setTabIndicatorColor(0xffffff);
        }

        // initButtons also calls refreshView, so the buttons are in their default state before the
        // play button is enabled or disabled just below.
        initButtons(v);

        loadContent();
        // Sets the play button's enabled state from the recording's playability.
        unregisterContentReceiver();

        // Goes through the overridden setPagerAdapter, so phones and tablets take different paths.
        setPagerAdapter(createPagerAdapter());

        setLoading(false);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Runs after super, which is what adds the menu, so the share item exists to be removed.
        menu.removeItem(R.id.menu_id_share);
    }

    @Override
    protected void setPagerAdapter(PagerAdapter adapter) {
        boolean isTablet = ((TvSideView) getActivity().getApplication()).isTablet();
        if (isTablet) {
            super.setPagerAdapter(adapter);
        } else {
            // On phones the adapter passed in is replaced by a freshly created one, which is then
            // attached to the pager through the pager helper.
            adapter = createPagerAdapter();
            getPager().setAdapter(adapter);
            getPagerHelper().configure(true, false, false);
            getPagerHelper().attachPager(getPager());
        }
    }

    private void initButtons(View v) {
        // Buttons are cleared first, then the playback and title groups are shown and the detail
        // group hidden, and both click listeners are bound before refreshView runs.
        this.buttons.setStopClickListener(onStopClickListener);
        this.buttons.clearButtons();
        this.buttons.showPlaybackButtons();
        this.buttons.showTitleButtons();
        this.buttons.hideDetailButtons();
        this.buttons.setPlayClickListener(onPlayClickListener);

        refreshView(v);
    }

    @Override
    protected void refreshRecords() {

        Logger.debug(TAG2, "updateSelectDeviceTextView call");

        // The button mode is forced to Play on every call, before the device logic runs.
        this.buttons.setMode(ButtonMode.Play);

        // Nothing device-related is set without a uuid. XSRS devices only get the select button
        // enabled; every other type gets a one-entry device list holding this record, a name taken
        // from item 0 of a new EpgController, and a DeviceSelectListener.
        if (this.uuid != null) {
            switch (this.recordingStatus) {
                case XSRS:
                    this.buttons.setSelectEnabled(true);
                    break;
                default:
                    ArrayList<DeviceRecord> devices = new ArrayList<DeviceRecord>();
                    devices.add(this.deviceRecord);
                    this.buttons.setDevices(devices);

                    EpgController controller = new EpgController(tvSideView);
                    this.buttons.setSelectedDeviceName(controller.getItem(0));

                    this.buttons.setOnSelectListener(new DeviceSelectListener(this));
                    break;
            }
        }
    }

    @Override
    protected void refreshView(View v) {
        // Acts only while content is not loaded: the buttons are reset to default and then the
        // device setup is redone.
        if (!isContentLoaded()) {
            this.buttons.showDefaultState();
            refreshRecords();
        }
    }

    final void unregisterContentReceiver() {

        if (this.recordingInfo != null) {
            if (this.recordingInfo.isPlayable()) {
                this.buttons.setPlayEnabled(true);
            } else {
                this.buttons.setPlayEnabled(false);
            }
        }
    }


    final void isSubscriptionService() {
        // The outcome of the sequence for this recording's device id is delivered to
        // WatchOnDeviceCallback.
        WatchOnDeviceInitializeSequence.start(tvSideView, recordingInfo.getDeviceId(), new WatchOnDeviceCallback(this));
    }

    private void startPlayTitleOnDevice2(String mediaUserId, PlayerCallback callback) {

        Logger.debug(TAG2, "startPlayTitleOnDevice()");

        // Returns before touching anything when tvSideView is null.
        if (this.tvSideView == null) {
            return;
        }
        // Stored so it can be used after the asynchronous metadata load; the recording's string id
        // is the content id sent to loadCashMetadata, with MetadataCallback bound to mediaUserId.
        this.playerCallback = callback;
        String contentId = this.recordingInfo.getStringId();
        MetadataCallback securityCallback = new MetadataCallback(this, this.tvSideView.getApplicationContext(), mediaUserId);
        Logger.debug(TAG2, "getCashMetadata start");
        this.playerManager.loadCashMetadata(mediaUserId, contentId, callback, securityCallback);
        Logger.debug(TAG2, "getCashMetadata end");
    }

    final void showErrorDialog(int errorCode, final boolean exitFlag) {

        // Any error dialog still on screen is dismissed first, so only one is shown at a time.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        // Fragment.getResources and getActivity need the fragment to be attached, so nothing is
        // shown when it is not.
        if (isAdded()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(errorCode));
            // Not cancelable, so the OK button is the only way out; ErrorDialogListener receives
            // exitFlag.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new ErrorDialogListener(this, exitFlag));

            this.dialog = builder.create();
            this.dialog.show();
        }
    }

    final void getAvailableRecords() {
        // A new spinner replaces the field each call. It cannot be cancelled by the user and stays
        // up until registerLaunchReceiver dismisses it.
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(getResources().getString(R.string.IDMR_TEXT_UPDATING));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    final void registerLaunchReceiver() {
        // Dismisses only a dialog that is showing, then drops the reference in every case, so
        // isProgressShowing returns false afterwards.
        if (isProgressShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    final boolean isProgressShowing() {

        return this.progressDialog != null && this.progressDialog.isShowing();
    }
}
