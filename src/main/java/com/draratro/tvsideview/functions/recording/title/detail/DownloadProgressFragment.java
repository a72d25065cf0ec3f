/*
 * Shows the download progress of one recorded title and lets the user cancel that download.
 * newInstance packs the device uuid, title id and isNasne flag into arguments, which onCreate
 * copies into fields. onChanged, also reached through refresh on resume and on configuration
 * change, builds a lookup key, fetches ProgressData from the inherited progressManager, and either
 * fills the size text, percent text and segmented bar or asks the listener to hide the view. The
 * delete button opens a confirmation dialog; OK registers a cancel with DownloadCanceller under
 * the current data's timestamp, and a successful cancel hides the view.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import app.content2.DownloadCanceller;
import app.didl.DidlUtils;
import app.recording3.TransferProgressFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.telvalin.SegmentedProgressBar;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import com.draratro.util.FileSizeUtil;

public class DownloadProgressFragment extends TransferProgressFragment implements View.OnClickListener {

    public static final String TAG = DownloadProgressFragment.class.getSimpleName();

    /**
     * The argument keys are shared by newInstance and onCreate, so both must use the same
     * constants.
     */
    public static final String ARG_UUID = "uuid";

    public static final String ARG_TITLE_ID = "title_id";
    public static final String ARG_IS_NASNE = "is_nasne";
    /**
     * With the identifier derived from titleId, this forms the key used to look up progress in
     * progressManager.
     */
    public String deviceUuid;

    public String titleId;
    /**
     * Selects how onChanged derives the identifier from titleId; onDestroy resets it to false.
     */
    public boolean isNasne;

    public TextView sizeText2;
    public TextView percentText2;
    public SegmentedProgressBar progressBar;
    public Button deleteButton;
    /**
     * Holds the result of the most recent onChanged lookup, and the OK button reads its timestamp,
     * so a cancel targets the transfer seen last.
     */
    public ProgressData progressData;

    public AlertDialog confirmDialog;

    /**
     * Of the two callbacks, only onVisibilityChanged is invoked by this fragment: true while the
     * transfer is Pending or Running, false otherwise.
     */
    public interface ProgressListener {
        void onVisibilityChanged(boolean isVisible);
        void onFinished();
    }

    public ProgressListener progressListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param deviceUuid the uuid of the device
     * @param titleId the id of the title
     * @param isNasne true if it is a nasne
     * @return A new instance of this fragment.
     */
    public static DownloadProgressFragment newInstance(String deviceUuid, String titleId, boolean isNasne) {
        DownloadProgressFragment fragment = new DownloadProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, deviceUuid);
        args.putString(ARG_TITLE_ID, titleId);
        args.putBoolean(ARG_IS_NASNE, isNasne);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance or these reads throw.
        deviceUuid = getArguments().getString(ARG_UUID);
        titleId = getArguments().getString(ARG_TITLE_ID);
        isNasne = getArguments().getBoolean(ARG_IS_NASNE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.download_progress_fragment_layout1, container, false);

        sizeText2 = (TextView)rootView.findViewById(R.id.download_progress_size_text2);
        percentText2 = (TextView)rootView.findViewById(R.id.progress_percent_text2);
        LinearLayout progressContainer = (LinearLayout)rootView.findViewById(R.id.progress_bar_container);
        // The bar is built around the container from the layout rather than inflated as a view of
        // its own.
        progressBar = new SegmentedProgressBar(progressContainer, getActivity());
        deleteButton = (Button)rootView.findViewById(R.id.download_progress_button);
        deleteButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // progressManager is inherited and nulled here, so onChanged must not run after onDestroy
        // because it dereferences it.
        progressManager = null;
        sizeText2 = null;
        percentText2 = null;
        progressBar = null;
        deleteButton = null;
        progressData = null;
        isNasne = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume brings the view in line with any progress made while the fragment
        // was paused.
        refresh();
    }

    public void refresh() {
        onChanged();
    }

    @Override
    public void onChanged() {
        String identifier = null;
        // The lookup identifier must match the form the transfer was stored under: nasne titles
        // use a PVR URL built from titleId, and other titles use a video identifier parsed from
        // it.
        if (isNasne) {
            identifier = DidlUtils.buildPvrUrl(titleId);
        } else {
            identifier = DidlUtils.parseVideoIdentifier(titleId);
        }
        progressData = progressManager.findProgressData(deviceUuid, identifier);
        if (progressData != null) {
            // Only Pending and Running make the view visible; any other status, or no matching
            // data, hides it.
            switch(progressData.getStatus()) {
                case Pending:
                case Running:
                    notifyVisibility(true);
                    updateProgressView(progressData);
                    break;
                default:
                    notifyVisibility(false);
                    break;
            }
        } else {
            notifyVisibility(false);
        }
    }

    public final void updateProgressView(ProgressData data) {
        FragmentActivity activity = getActivity();
        // Returns while detached, because the size formatting and getString need a context.
        if (activity == null) {
            return;
        }
        String fileSize = FileSizeUtil.GetFormattedSize(activity, data.getFileSize());
        String downloadedSize = FileSizeUtil.GetFormattedSize(activity, data.getDownloadedSize());
        // The format string receives the total size first and the downloaded size second.
        sizeText2.setText(getString(R.string.download_size_format, fileSize, downloadedSize));
        if (data.getStatus() == ProgressData.DownloadStatus.Pending) {
            // A pending transfer shows the waiting text over an empty bar scaled to 100.
            percentText2.setText(R.string.download_waiting);
            progressBar.setMax(100);
            progressBar.setValue(0);
        } else if (data.getStatus() == ProgressData.DownloadStatus.Running) {
            double filesize = data.getFileSize();
            double downloaded = data.getDownloadedSize();
            // The ratio is computed in doubles and the int cast truncates it toward zero; the bar
            // maximum stays fixed at 100.
            int percent = (int) (filesize / downloaded * 100);
            percentText2.setText(getString(R.string.download_percent_format, percent));
            progressBar.setMax(100);
            progressBar.setValue(percent);
        } else {
            notifyVisibility(false);
        }
    }


    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    private void notifyVisibility(boolean isVisible) {
        if (progressListener != null) {
            progressListener.onVisibilityChanged(isVisible);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is not cancelable, so it can only be closed with OK or Cancel, and Cancel
        // takes no action.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.download_cancel_confirm);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // progressData is read when OK is pressed, not when the dialog opened, so a lookup
                // in between changes which timestamp is cancelled.
                deleteDownload(progressData.getTimestamp());
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_label, null);
        confirmDialog = builder.create();
        confirmDialog.show();

    }

    private void deleteDownload(long timestamp) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The canceller is obtained as a shared instance and told which transfer to cancel by its
        // timestamp; only success hides the view, while failure leaves it unchanged.
        final DownloadCanceller canceller = DownloadCanceller.getInstance(activity);
        canceller.registerCancelCallback(timestamp, new DownloadCanceller.CancelCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
                notifyVisibility(false);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes only once the manager exists and is initialized, since onChanged queries it
        // directly.
        if (progressManager != null && progressManager.isInitialized()) {
            refresh();
        }
    }
}
