/*
 * Tracks and displays the transfer of one recorded title, identified by device uuid, title id and
 * a NASNE flag taken from its arguments. On start and on every transfer change it fetches the
 * matching task from transferManager. A Pending or Running task makes the listener show the
 * fragment and refreshes the text and bar; any other status, or no task, hides it. The cancel
 * button asks for confirmation, and cancelDownload passes a task id to
 * transferManager.cancelTransfer. The listener must be set before onStart, because checkDownload
 * calls it without a null check.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.telvalin.TransferStatus;
import com.draratro.tvsideview.common.telvalin.TransferTask;
import com.draratro.tvsideview.functions.telvalin.TransferProgressBar;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.FileSizeFormatter;

public class TitleInfoDownloadFragment extends DownloadProgressBarFragment implements View.OnClickListener {

    static final String TAG = TitleInfoDownloadFragment.class.getSimpleName();

    private static final String KEY_UUID = "uuid";

    private static final String KEY_TITLE_ID = "title_id";

    private static final String KEY_IS_NASNE = "is_nasne";

    private String uuid;

    private String titleId;

    private boolean isNasne;

    private TextView progressText;

    private TextView percentText;

    private TransferProgressBar progressBar;

    private Button cancelButton;

    TransferTask transferTask;

    private TransferStateListener listener;

    private AlertDialog cancelDialog;

    // Accessor used by the listener classes in this package.
    static void access$2800(TitleInfoDownloadFragment fragment, int id) {
        fragment.cancelDownload(id);
    }

    /**
     * The literal keys equal KEY_UUID and KEY_TITLE_ID, which onCreate reads back.
     */
    public static TitleInfoDownloadFragment newInstance(String str, String str2, boolean z) {
        TitleInfoDownloadFragment titleInfoDownloadFragment = new TitleInfoDownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", str);
        bundle.putString("title_id", str2);
        bundle.putBoolean(KEY_IS_NASNE, z);
        titleInfoDownloadFragment.setArguments(bundle);
        return titleInfoDownloadFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.uuid = getArguments().getString("uuid");
        this.titleId = getArguments().getString("title_id");
        this.isNasne = getArguments().getBoolean(KEY_IS_NASNE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.recording_info_download_fragment, viewGroup, false);
        this.progressText = (TextView) inflate.findViewById(R.id.progress_text);
        this.percentText = (TextView) inflate.findViewById(R.id.parcent_text);
        this.progressBar = new TransferProgressBar((LinearLayout) inflate.findViewById(R.id.progress_bar), getActivity());
        this.cancelButton = (Button) inflate.findViewById(R.id.cancel_transfer);
        this.cancelButton.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        checkDownload();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the cancel dialog so it does not outlive the fragment, then drops the view and
        // task references.
        if (this.cancelDialog != null) {
            this.cancelDialog.dismiss();
            this.cancelDialog = null;
        }
        this.transferManager = null;
        this.progressText = null;
        this.percentText = null;
        this.progressBar = null;
        this.cancelButton = null;
        this.transferTask = null;
        this.isNasne = false;
    }

    public void setListener(TransferStateListener transferStateListener) {
        this.listener = transferStateListener;
    }

    public void checkDownload() {
        Logger.debug(TAG, "checkDownload call");
        // Both a Pending and a Running task keep the fragment visible; any other status or a
        // missing task hides it through the listener.
        this.transferTask = this.transferManager.getTransfer(this.uuid, this.titleId, this.isNasne);
        if (this.transferTask != null) {
            TransferStatus status = this.transferTask.getStatus();
            Logger.debug(TAG, "stetus : " + status);
            switch (status) {
                case Pending:
                case Running:
                    this.listener.onDownloadVisibilityChanged(true);
                    updateProgress(this.transferTask);
                    return;
                default:
                    this.listener.onDownloadVisibilityChanged(false);
                    return;
            }
        } else {
            this.listener.onDownloadVisibilityChanged(false);
        }
    }

    @Override
    public void onTransferChanged() {
        Logger.debug(TAG, "onChange call");
        // Repeats the lookup on every change, so a finished or removed task hides the fragment at
        // the next notification.
        this.transferTask = this.transferManager.getTransfer(this.uuid, this.titleId, this.isNasne);
        if (this.transferTask != null) {
            TransferStatus status = this.transferTask.getStatus();
            Logger.debug(TAG, "stetus : " + status);
            switch (status) {
                case Pending:
                case Running:
                    this.listener.onDownloadVisibilityChanged(true);
                    updateProgress(this.transferTask);
                    return;
                default:
                    this.listener.onDownloadVisibilityChanged(false);
                    return;
            }
        } else {
            this.listener.onDownloadVisibilityChanged(false);
        }
    }

    /**
     * Skips all updates once detached. The text shows transferred size over total size.
     */
    private void updateProgress(TransferTask task) {
        Logger.debug(TAG, "private onChange call");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            this.progressText.setText(getString(R.string.IDMR_TEXT_SYMBOL_FRACTION, new Object[]{FileSizeFormatter.format(activity, task.getTransferredSize()), FileSizeFormatter.format(activity, task.getTotalSize())}));
            if (task.getStatus() == TransferStatus.Pending) {
                // A pending task shows standby text and an empty bar out of 100.
                this.percentText.setText(R.string.IDMR_TEXT_TRANSFER_STANDBY);
                this.progressBar.setMax(100);
                this.progressBar.setProgress(0);
            } else if (task.getStatus() == TransferStatus.Running) {
                // For example, 250 of 1000 bytes gives 25. A total of 0 makes the division NaN or
                // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                int percent = (int) ((double) task.getTransferredSize() / task.getTotalSize() * 100.0);
                this.percentText.setText(getString(R.string.IDMR_TEXT_SYMBOL_PERCENT, new Object[]{Integer.valueOf(percent)}));
                this.progressBar.setMax(100);
                this.progressBar.setProgress(percent);
            } else {
                // A status other than Pending or Running hides the fragment through the listener.
                this.listener.onDownloadVisibilityChanged(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.IDMR_TEXT_MSG_CANCEL_TRANSFER);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new CancelTransferConfirmListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
        // Kept in a field so onDestroy can dismiss it. Only OK confirms; Cancel just closes the
        // dialog.
        this.cancelDialog = builder.create();
        this.cancelDialog.show();
    }

    private void cancelDownload(int i) {
        Logger.verbose(TAG, "cancelDownload id:" + i);
        Logger.verbose(getActivity(), "cancel start");
        // The same id is given to the callback so it can tell which cancellation finished.
        this.transferManager.cancelTransfer(i, new CancelTransferCallback(this, i));
    }
}
