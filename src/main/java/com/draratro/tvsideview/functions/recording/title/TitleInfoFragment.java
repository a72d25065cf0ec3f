/*
 * Shows the details of one recorded title and fills in its program summary and detail.
 * onCreateView looks up the recording by the device UUID and id passed as arguments, then fills
 * the title, icon, info, service, genre and search views. The summary text reaches the views
 * through soapCallback: either at once from the data stored with the recording, or after the
 * device sequence finishes when it is started for a DEDICATED_XSRS recorder. The view fields are
 * package-private, and the listener objects built with this fragment get a reference to it, so
 * both the load paths and those listeners go through this shared state.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.player.PlayerHolder;
import com.draratro.tvsideview.common.recorder.RecorderController;
import com.draratro.tvsideview.common.recording.RecordingManager;
import com.draratro.tvsideview.common.recording.db.RecordedContentEntry;
import com.draratro.tvsideview.common.recording.db.RecordingMode;
import com.draratro.tvsideview.common.soap.transfer.TransferCallback;
import com.draratro.tvsideview.common.soap.transfer.TransferInfoListener;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.DeviceSequenceLauncher;
import com.draratro.tvsideview.ui.viewparts.ViewPartType;
import com.draratro.tvsideview.util.dialog.PlayerDialogFragment;

public class TitleInfoFragment extends BaseDetailFragment {

    static final String TAG = TitleInfoFragment.class.getSimpleName();

    /**
     * Taken from the application object in onCreateView; the recording entry is looked up through
     * it.
     */
    RecordingManager recordingManager;

    TvSideView tvSideView;

    /**
     * Built only when the recording entry is found; it stays null when the reload dialog is shown
     * instead.
     */
    RecordedTitleInfo recordingInfo;

    DeviceRecord deviceRecord;

    PlayerHolder playerManager;

    /**
     * Device UUID from the ARG_UUID argument; it decides whether the summary comes from the stored
     * entry or from the device sequence.
     */
    String uuid;

    /**
     * Summary and progress views are bound only on the found-entry path, so they stay null after
     * the reload dialog is shown.
     */
    TextView dlnaInfoView;

    ImageView transferIconView;
    TextView summaryView;
    TextView textView;
    TextView restView;
    ProgressBar progressBar;
    Context appContext;
    private TextView genreNameView;

    /**
     * One listener object takes both the stored summary and detail and any received from the
     * device, so both paths update the views the same way.
     */
    final TransferInfoListener soapCallback = new TitleSoapListener(this);

    public TitleInfoFragment() {
    }

    @Override
    protected ViewPartType getViewPartId() {
        return ViewPartType.RECORDED_CONTENT_DETAIL;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        Logger.verbose(TAG, "onCreateView");

        // The layout is inflated even when the entry is missing, so the fragment always returns a
        // view, even if it only sits behind the reload dialog.
        View view = inflater.inflate(R.layout.recording_info_title, null);

        int id = getArguments().getInt("ARG_INFO_ID");

        uuid = getArguments().getString("ARG_UUID");

        tvSideView = (TvSideView) getActivity().getApplicationContext();
        recordingManager = tvSideView.getRecordingManager();

        playerManager = tvSideView.getPlayerHolder();
        // A new empty TransferCallback replaces whatever the shared player holder held before,
        // every time this view is created.
        playerManager.setTransferCallback(new TransferCallback());

        RecordedContentEntry recordedContentEntry = recordingManager.getEntry(uuid, id);
        // A missing entry shows a dialog asking the user to reload the list, handled by
        // ReloadListener; nothing else is filled in on this path.
        if (recordedContentEntry == null) {
            PlayerDialogFragment.show(getActivity(), R.string.IDMR_TEXT_RELOAD_LIST, R.string.IDMR_TEXT_COMMON_OK_STRING,
                    new ReloadListener(this), false);
        } else {

            recordingInfo = new RecordedTitleInfo(recordedContentEntry);

            TextView titleView = (TextView) view.findViewById(R.id.recording_title);
            titleView.setText(recordingInfo.getTitle());

            ImageView recordingIconView = (ImageView) view.findViewById(R.id.recording_icon);
            View iconPaddingView = view.findViewById(R.id.program_detail_program_title_padding);
            // Only RANDOM_RECORDING titles show the recording icon; the padding view, where the
            // layout has one, takes its place for every other mode.
            if (recordingInfo.getRecordingMode() == RecordingMode.RANDOM_RECORDING) {
                recordingIconView.setVisibility(View.VISIBLE);
                if(iconPaddingView != null){
                    iconPaddingView.setVisibility(View.GONE);
                }
            } else {
                recordingIconView.setVisibility(View.GONE);
                if(iconPaddingView != null){
                    iconPaddingView.setVisibility(View.VISIBLE);
                }
            }

            TextView infoView = (TextView) view.findViewById(R.id.recording_info_text);
            infoView.setText(recordingInfo.getInfoText(getActivity()));

            TextView nameView = (TextView) view.findViewById(R.id.recording_service_name);
            nameView.setText(recordingInfo.getServiceName());

            genreNameView = (TextView) view.findViewById(R.id.recording_genre_name);
            genreNameView.setText(recordingInfo.getGenreName());
            // The genre is made visible here, but the non-XSRS device branch below hides it again.
            genreNameView.setVisibility(View.VISIBLE);
            Logger.verbose(TAG,"GenreName : " +recordingInfo.getGenreName());

            ImageButton searchButton = (ImageButton) view.findViewById(R.id.detail_search_by_title);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new SearchByTitleClick(this));

            dlnaInfoView = (TextView) view.findViewById(R.id.recording_dlna_info);
            transferIconView = (ImageView) view.findViewById(R.id.transfer_icon);

            summaryView = (TextView) view.findViewById(R.id.section_header_text);
            textView = (TextView) view.findViewById(R.id.summary_text);
            restView = (TextView) view.findViewById(R.id.detail_text);

            progressBar = (ProgressBar) view.findViewById(R.id.recording_info_progress);

            // Without a device UUID, the summary and detail stored with the title are shown
            if (uuid == null || uuid.equals("00000000-0000-0000-0000-000000000000")) {
                // The stored summary and detail are wrapped in a TransferCallback so they pass
                // through the same onReceived path that device transfers use.
                TransferCallback callback = new TransferCallback();
                String summary = recordingInfo.getProgramSummary();
                callback.setSummary(summary);
                Logger.verbose(TAG, "ProgramSummary : " + summary);

                String detail = recordingInfo.getProgramDetail();
                callback.setDetail(detail);
                Logger.verbose(TAG, "ProgramDetail : " + detail);

                soapCallback.onReceived(callback);
            } else {
                deviceRecord = tvSideView.getDeviceRecordManager().getDeviceRecord(uuid);
                // The device record for this UUID is read from the device record manager.
                DeviceRecordType deviceType = deviceRecord.getDeviceType();
                switch (deviceType) {
                case DEDICATED_XSRS:
                    // For DEDICATED_XSRS the progress bar stays visible while the device sequence
                    // runs; the genre stays visible too.
                    progressBar.setVisibility(View.VISIBLE);
                    startSequence();
                    break;
                default:
                    // Every other device type starts no sequence and hides the genre line.
                    genreNameView.setVisibility(View.GONE);
                    break;
                }

            }

            // The header gets the title and the subtitle as its two text values.
            setHeaderInfo(9539985, new String[] { recordingInfo.getTitle(), recordingInfo.getSubtitle(getActivity()) });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The shared RecorderController instance is released whenever this fragment is destroyed.
        RecorderController.getInstance().release();
    }

    /**
     * Launches the device sequence for the current uuid; SequenceCallback gets this fragment so it
     * can act on the result.
     */
    private void startSequence() {
        DeviceSequenceLauncher.start(getActivity(), uuid, new SequenceCallback(this));

    }

}
