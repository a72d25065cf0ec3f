/*
 * Detail pane for one recorded title. It reads ARG_UUID and ARG_INFO_ID, loads the recording from
 * RecordingService, fills in the title, info text and service name, and wires a search-by-title
 * button. If no record is found, it shows a reload dialog instead and leaves the recording and
 * device fields unset. For XSRS devices it shows the progress bar and starts a SequenceHelper run
 * for the device, with TitleSequenceCallback as the callback. On destroy it releases the
 * RecorderManager singleton.
 */
package com.draratro.tvsideview.functions.recording;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.ScreenType;
import com.draratro.tvsideview.common.logging.Logger;
import com.draratro.tvsideview.common.player.PlayerController;
import com.draratro.tvsideview.common.recorder.RecorderManager;
import com.draratro.tvsideview.common.recording.RecordingService;
import com.draratro.tvsideview.common.recording.db.RecordingRecord;
import com.draratro.tvsideview.common.soap.listener.SoapListener;
import com.draratro.tvsideview.functions.detail.BaseDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.SequenceHelper;
import com.draratro.tvsideview.ui.viewparts.ViewPart;
import com.draratro.tvsideview.util.dialog.PlayerDialogFragment;

public class TitleInfoFragment extends BaseDetailFragment {

    private static final String TAG = TitleInfoFragment.class.getSimpleName();

    TvSideView tvSideView;

    RecordingService recordingService;

    PlayerController playerManager;

    TextView summaryText;

    RecordingInfo recordingInfo;

    DeviceRecord deviceRecord;

    String uuid;

    ProgressBar progressBar;

    Context context;

    final SoapListener soapListener = new TitleSoapListener(this);

    @Override
    protected ViewPart getViewPart() {
        return ViewPart.RECORDED_CONTENT_DETAIL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, so it stays valid after the
        // activity is gone.
        this.context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is not used; this method inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        Logger.verbose(TAG, "onCreateView");

        // Inflated with no parent, so it is returned as a detached root view for the fragment to
        // place.
        View v = inflater.inflate(R.layout.recording_info_title, null);

        int infoId = getArguments().getInt("ARG_INFO_ID");
        this.uuid = getArguments().getString("ARG_UUID");
        // The application context is cast to TvSideView, and the recording service and player
        // controller both come from it.
        this.tvSideView =  (TvSideView) getActivity().getApplicationContext();
        this.recordingService = this.tvSideView.getRecordingService();
        this.playerManager = this.tvSideView.getPlayerController();
        RecordingRecord info = this.recordingService.getRecordingInfo(this.uuid, infoId);

        // When the recording is missing, only the reload dialog is shown. The layout is still
        // returned, with its text views unfilled and summaryText, progressBar and deviceRecord
        // left null.
        if (info == null) {
            PlayerDialogFragment.show(getActivity(), R.string.IDMR_TEXT_RELOAD_LIST, R.string.IDMR_TEXT_COMMON_OK_STRING, new ReloadDialogListener(this));
        } else {
            this.recordingInfo = new RecordingInfo(info);

            ((TextView) v.findViewById(R.id.recording_title)).setText(this.recordingInfo.getTitle());
            ((TextView) v.findViewById(R.id.recording_info_text)).setText(this.recordingInfo.getInfoText(getActivity()));
            ((TextView) v.findViewById(R.id.recording_service_name)).setText(this.recordingInfo.getServiceName());
            ((ImageButton) v.findViewById(R.id.detail_search_by_title)).setOnClickListener(new SearchClickListener(this));

            this.summaryText = (TextView) v.findViewById(R.id.recording_summary_text);
            this.progressBar = (ProgressBar) v.findViewById(R.id.recording_info_progress);
            this.deviceRecord = ((TvSideView) this.tvSideView).getDeviceRecordManager().getDeviceRecord(this.uuid);

            // Only XSRS devices show the progress bar and start the sequence; other screen types
            // leave the bar in its layout state.
            final ScreenType statue = this.deviceRecord.getScreenType();
            switch (statue) {
                case XSRS:
                    this.progressBar.setVisibility(View.VISIBLE);
                    showSequence();
                    break;
                default:
                    break;
            }

            // Logs the screen with the title and formatted time text as its parameters.
            logScreen(9539985, new String[]{this.recordingInfo.getTitle(), this.recordingInfo.getTimeText(getActivity())});
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecorderManager recorderManager = RecorderManager.getInstance();
        // Released on every destroy of this fragment.
        recorderManager.release();
    }

    private void showSequence() {
        getActivity().getApplicationContext();
        // The sequence is run for this device's uuid, and its result is delivered to
        // TitleSequenceCallback.
        SequenceHelper.run(getActivity(), this.uuid, new TitleSequenceCallback(this));
    }

}
