/*
 * Fills the title-information page for one transferred recording. onCreateView reads the record
 * from the repository by ARG_INFO_ID and fills the title, info text, service name, genre, HD
 * label, and summary and detail texts. It also looks up the storage index of the recording. If no
 * record is found, it shows a reload message dialog and returns the bare layout. Each successful
 * view creation registers a local broadcast receiver for the transfer broadcast actions, and
 * onDestroy unregisters it. The receiver and the click listeners each receive this fragment, and
 * transferContentInfo and storageIndex are package-visible.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.PlayerManager;
import com.draratro.tvsideview.common.recording.RecordedContentRepository;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.soap.xsrs.ProgramDescription;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.telvalin.StorageInfo;
import com.draratro.tvsideview.common.telvalin.TransferBroadcastActions;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.dialog.PlayerDialogFragment;

public class TransferTitleInfoFragment extends BaseDetailFragment {

    static final String TAG = TransferTitleInfoFragment.class.getSimpleName();

    private ImageView mTransferIcon;

    private View mDlnaInfoView;

    private TvSideView mTvSideView;

    private PlayerManager mPlayerManager;

    private RecordedContentRepository mDb;

    private TextView mGenreNameView;

    private TextView mHeaderTextView;

    private TextView mSummaryView;

    private TextView mDetailView;

    private View rootView;

    TransferContentInfo transferContentInfo;

    /**
     * Stays -1 until onCreateView reaches the storage lookup, where it becomes 0 or the stored
     * index.
     */
    int storageIndex = -1;

    @Override
    protected DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.RECORDED_CONTENT_DETAIL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds the view the same way as the tabs fragment, but has no page to restore; the rebuild
     * also registers the receiver again through onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup swipeLayout = (ViewGroup) getView();
        ((ViewGroup) this.rootView).removeAllViews();
        LayoutInflater inflatar = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = onCreateView(inflatar, swipeLayout, null);
        swipeLayout.removeAllViewsInLayout();
        swipeLayout.addView(this.rootView);
    }

    @Override
    public void onDestroyView() {
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The super call's returned view is discarded; with attachToRoot true, inflate returns the
        // pattern container itself, so rootView is that container and later findViewById calls
        // search inside it.
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.info(TAG, "onCreateView");
        this.rootView = inflater.inflate(
                R.layout.recording_info_title, getDetailPattern_container(), true);

        Bundle args = getArguments();

        int position = args.getInt("ARG_INFO_ID");
        Activity act = getActivity();
        mTvSideView = (TvSideView) act.getApplicationContext();
        mDb = mTvSideView.getRecordedContentRepository();
        mPlayerManager = mTvSideView.getPlayerManager();
        // Gives the player manager a fresh, empty description, replacing any earlier one.
        mPlayerManager.setProgramDescription(new ProgramDescription());

        RecContentInfo mContentInfo = mDb.getContentInfo("00000000-0000-0000-0000-000000000000", position);

        // Early return: the labels and other view fields stay unset and the mount receiver is not
        // registered on this path.
        if (mContentInfo == null) {
            PlayerDialogFragment.showMessageDialog(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_RELOAD_LIST,
                    com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING,
                    new ReloadListCallback(this), false);
            return this.rootView;
        }

        transferContentInfo = new TransferContentInfo(mContentInfo);
        TextView titleView = (TextView) rootView.findViewById(
                R.id.recording_title);

        titleView.setText(transferContentInfo.getTitle());

        ImageView programTitleIcon = (ImageView) rootView.findViewById(R.id.recording_icon);
        View programTitlePadding = rootView
                .findViewById(R.id.program_detail_program_title_padding);

        programTitleIcon.setVisibility(View.GONE);
        // The padding view may be absent from the layout, so it is only shown when it is found.
        if (programTitlePadding != null) {
            programTitlePadding.setVisibility(View.VISIBLE);
        }

        TextView infoView = (TextView) rootView.findViewById(
                R.id.recording_info_text);
        infoView.setText(transferContentInfo.getInfoText(getActivity()));


        TextView serviceName = (TextView) rootView
                .findViewById(R.id.recording_service_name);

        serviceName.setText(transferContentInfo.getServiceName());

        mGenreNameView = (TextView) rootView
                .findViewById(R.id.recording_genre_name);
        mGenreNameView.setText(transferContentInfo.getGenreName());
        // The genre view is made visible even when the genre name is empty.
        mGenreNameView.setVisibility(View.VISIBLE);
        Logger.info(TAG, "GenreName : " + transferContentInfo.getGenreName());

        ImageButton imageBotton = (ImageButton) rootView.findViewById(
                R.id.detail_search_by_title);

        imageBotton.setVisibility(View.VISIBLE);
        imageBotton.setOnClickListener(new SearchByTitleClickListener(this));

        // These views are looked up before bindContentInfo, which writes to all of them.
        mDlnaInfoView = rootView.findViewById(R.id.rec_title_detail_dlna_info);
        mTransferIcon = (ImageView) rootView.findViewById(R.id.transfer_icon);
        mHeaderTextView = (TextView) rootView.findViewById(com.draratro.beamly.R.id.section_header_text);
        mSummaryView = (TextView) rootView.findViewById(R.id.summary_text);
        mDetailView = (TextView) rootView.findViewById(R.id.detail_text);

        bindContentInfo(transferContentInfo);

        setTextsWithColor(9539985, new String[]{transferContentInfo.getTitle(),
                transferContentInfo.getSubtitle(getActivity())});

        Logger.verbose(TAG, "getDetailRecordStartDate : " + mContentInfo.getDetailRecordStartDate());
        Logger.verbose(TAG, "getEditCount : " + mContentInfo.getEditCount());
        Logger.verbose(TAG, "getDeviceType : " + mContentInfo.getDeviceType());

        // deviceType is only used in the verbose log below and stays null when the record has no
        // device type string.
        DeviceType deviceType = null;

        String deviceTypeString = mContentInfo.getDeviceType();
        if (deviceTypeString != null) {
            deviceType = DeviceType.getType(deviceTypeString);
        }
        Logger.verbose(TAG, "getDeviceType : " + deviceType);

        TextView qualityView = (TextView) rootView.findViewById(R.id.recording_quality);

        // Only HD content shows a quality label; otherwise the label is removed from the layout.
        if (transferContentInfo.isHd()) {
            qualityView.setText(com.draratro.beamly.R.string.IDMR_TEXT_RESOLUTION_HD);
            qualityView.setVisibility(View.VISIBLE);
        } else {
            qualityView.setVisibility(View.GONE);
        }

        StorageInfo sInfo = mDb.getStorageInfo((long) transferContentInfo.getId());

        // When no storage info exists for the id, the index is set to 0 and not left at -1.
        storageIndex = 0;
        if (sInfo != null) {
            storageIndex = sInfo.getIndex();
        }
        Logger.verbose(TAG, "External Storage storageIndex=" + storageIndex);

        // Registration runs on every onCreateView, including the rebuild in
        // onConfigurationChanged, so any earlier registration is removed first. The unregister in
        // onDestroy removes the remaining registration of this receiver.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mMountStorageBroadcastReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mMountStorageBroadcastReceiver, TransferBroadcastActions.createIntentFilter());
        Logger.verbose(TAG, "External Storage :" + "mMountStorageBroadcastReceiver register");
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On the early-return path nothing was registered, and unregisterReceiver ignores a
        // receiver that is not registered.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mMountStorageBroadcastReceiver);
        Logger.verbose(TAG, "External Storage :" + "mMountStorageBroadcastReceiver unregister");
    }

    /**
     * One receiver instance is created per fragment, so the unregister calls always match the
     * registered object.
     */
    private final BroadcastReceiver mMountStorageBroadcastReceiver = new StorageMountReceiver(this);

    private void bindContentInfo(TransferContentInfo info) {

        // The DLNA info and the transfer icon are always hidden for transferred content.
        mDlnaInfoView.setVisibility(View.GONE);
        mTransferIcon.setVisibility(View.GONE);

        // A description separate from the one handed to the player manager, used only to fill the
        // text views.
        ProgramDescription desc = new ProgramDescription();
        desc.setSummary(info.getSummary());
        Logger.info(TAG, "ProgramSummary : " + info.getSummary());
        desc.setDetail(info.getDetail());
        Logger.info(TAG, "ProgramDetail : " + info.getDetail());
        bindProgramDescription(desc);
    }

    /**
     * Example: summary "" and detail "X" take the middle branch, which hides the summary and shows
     * only "X". When the summary is present but the detail is empty, the detail view is left
     * unchanged.
     */
    private void bindProgramDescription(ProgramDescription desc) {

        String summ = desc.getSummary();
        String detail = desc.getDetail();

        if (null != summ && !summ.equals("")) {
            mHeaderTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_SUMMARY_STRING);
            mSummaryView.setText(summ + "\n");
            if (detail != null && !detail.equals("")) {
                mDetailView.setText(desc.getDetail());
                Logger.info(TAG, "mSummaryView : " + desc.getDetail());
            }
        } else if (detail != null && !detail.equals("")) {
            mHeaderTextView.setText(com.draratro.beamly.R.string.IDMR_TEXT_SUMMARY_STRING);
            mSummaryView.setVisibility(View.GONE);
            mDetailView.setText(desc.getDetail());
            Logger.info(TAG, "mSummaryView : " + desc.getDetail());
        } else {
            mHeaderTextView.setVisibility(View.GONE);
            mSummaryView.setVisibility(View.GONE);
            mDetailView.setVisibility(View.GONE);
        }
    }

}
