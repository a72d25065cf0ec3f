/*
 * Shows the transfer progress bar on a recorded title's info screen and tells a listener whether
 * that title's download is active. Each check (onResume, onConfigurationChanged and the inherited
 * onChange hook) converts the title id into the key the progress manager uses, fetches the
 * ProgressData, and counts only Pending or Running as active. The listener is told the result
 * every time, and the bar and texts are filled only while active. The cancel button opens a
 * confirmation dialog before anything is cancelled.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.recording.title.DownloadProgressBarFragment;
import com.draratro.tvsideview.functions.telvalin.TransferProgressBar;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.SizeFormatter;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;

/**
 * 番組の情報画面のダウンロード中プログレスバーを表示するFragment
 */
public class TitleInfoDownloadFragment extends DownloadProgressBarFragment implements View.OnClickListener  {

    static final String TAG = TitleInfoDownloadFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate, so the values survive
     * fragment recreation.
     */
    private final static String KEY_UUID = "uuid";
    private final static String KEY_TITLE_ID = "title_id";
    private static final String KEY_IS_NASNE = "is_nasne";
    private static final String KEY_IS_KDDI_STB = "is_kddi_stb";

    // UUID
    private String contentUuid = null;
    // title_id
    private String titleId = null;

    private boolean isNasne;
    private boolean isKddiStb;

    private TextView progressText2;
    private TextView percentText2;
    private TransferProgressBar progressBar;
    private Button cancelButton;
    private AlertDialog cancelDialog;

    private DownloadProgressListener progressListener;

    ProgressData progressData;

    /**
     * Use this factory rather than the constructor: onCreate reads all four values from the
     * arguments and would fail if none were set.
     */
    public static TitleInfoDownloadFragment newInstance(String uuid, String targetId, boolean isNasne, boolean isKddiStb){
        TitleInfoDownloadFragment _this = new TitleInfoDownloadFragment();
        Bundle b = new Bundle();
        b.putString(KEY_UUID, uuid);
        b.putString(KEY_TITLE_ID, targetId);
        b.putBoolean(KEY_IS_NASNE, isNasne);
        b.putBoolean(KEY_IS_KDDI_STB, isKddiStb);

        _this.setArguments(b);
        return _this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.contentUuid = getArguments().getString(KEY_UUID);
        this.titleId = getArguments().getString(KEY_TITLE_ID);
        this.isNasne = getArguments().getBoolean(KEY_IS_NASNE);
        this.isKddiStb = getArguments().getBoolean(KEY_IS_KDDI_STB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recording_info_download_fragment, container, false);

        progressText2 = (TextView) view.findViewById(R.id.progress_text);
        percentText2 = (TextView) view.findViewById(R.id.parcent_text);

        LinearLayout progress = (LinearLayout) view.findViewById(R.id.progress_bar);
        progressBar = new TransferProgressBar(progress, getActivity());
        cancelButton = (Button) view.findViewById(R.id.cancel_transfer);
        cancelButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // progressManager is an inherited field. Clearing it here makes onConfigurationChanged
        // skip the refresh after destruction.
        this.progressManager = null;
        this.progressText2 = null;
        this.percentText2 = null;
        this.progressBar = null;
        this.cancelButton = null;
        this.progressData = null;

        // Resets the flags so that anything running after destruction falls into the generic
        // id-conversion branch.
        this.isNasne = false;
        this.isKddiStb = false;
    }

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Without a registered listener the state change is only logged, so the host screen must call
     * setDownloadProgressListener before the first resume to be told about it.
     */
    private void notifyProgressListener(boolean active) {

        if (progressListener != null) {
            progressListener.onDownloadStateChanged(active);
        } else {
            Logger.warn(TAG, "nothing DownloadProgressListener.");
        }
    }

    /**
     * Despite its name, this does not hide anything directly. It re-runs the full status check,
     * and the listener decides what to show from the active flag.
     */
    public void hideBar() {
        Logger.debug(TAG, "checkDownload call");
        onChange();
    }

    @Override
    public void onChange() {
        Logger.debug(TAG, "onChange call");

        String itemId = titleId;
        // Download progress is keyed differently per device type: nasne ids are converted with
        // toNasneId, KDDI set-top-box ids are used unchanged, and all others are converted with
        // toItemId.
        if (isNasne) {
            itemId = com.draratro.tvsideview.common.soap.content.TitleIdConverter.toNasneId(titleId);
        } else if (isKddiStb) {
            // 何もしない
        } else {
            itemId = com.draratro.tvsideview.common.soap.content.TitleIdConverter.toItemId(titleId);
        }

        progressData = progressManager.getProgressData(contentUuid, itemId);

        boolean active;

        // A missing entry counts the same as a finished, failed or other non-running status:
        // active is false.
        if (progressData != null) {

            ProgressData.DownloadStatus status = progressData.getStatus();
            Logger.debug(TAG, "status : " + status);

            switch (status) {

                case Pending:
                case Running:
                    active = true;
                    break;

                default:
                    active = false;
                    break;
            }

        } else {
            active = false;
        }

        notifyProgressListener(active);

        // The bar is filled only while the download is active. When it is inactive, the old texts
        // stay as they are and the listener is expected to hide the view.
        if (active) {
            showProgress(progressData);
        }
    }

    private void showProgress(ProgressData progressData) {

        // プログレスデータ取得
        Logger.debug(TAG, "private onChange call");

        FragmentActivity activity = getActivity();

        // Skipped when the fragment has been detached, because formatting needs a context.
        if (activity != null) {
            // 転送サイズの取得と成型
            String tranferText = SizeFormatter.format(activity, progressData.getTransferredSize());
            String tatalText = SizeFormatter.format(activity, progressData.getTotalSize());

            progressText2.setText(getString(com.draratro.beamly.R.string.IDMR_TEXT_SYMBOL_FRACTION, tranferText,
                tatalText));

            // 大きさ計算
            if (progressData.getStatus() == ProgressData.DownloadStatus.Pending) {
                percentText2.setText(com.draratro.beamly.R.string.IDMR_TEXT_TRANSFER_STANDBY);
                progressBar.setMax(100);
                progressBar.setProgress(0);
            } else if (progressData.getStatus() == ProgressData.DownloadStatus.Running) {
                // Computed in double so the division does not truncate to 0. For example, 30 of
                // 120 bytes gives 0.25 × 100 = 25.
                int persent = (int) (progressData.getTransferredSize() / (double) progressData.getTotalSize() * 100);
                percentText2.setText(getString(com.draratro.beamly.R.string.IDMR_TEXT_SYMBOL_PERCENT, persent));
                progressBar.setMax(100);
                progressBar.setProgress(persent);
            } else {
                notifyProgressListener(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(com.draratro.beamly.R.string.IDMR_TEXT_MSG_CANCEL_TRANSFER);
        // Back and outside taps do not close the dialog, so the user must choose explicitly. The
        // negative button has no listener and just closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new CancelConfirmListener(this));
        builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

        cancelDialog = builder.create();
        cancelDialog.show();
    }

    /**
     * Hands the cancel request to the progress manager. The callback receives both this fragment
     * and the download id.
     */
    private void cancelDownload(long downloadID) {
        Logger.verbose(TAG, "cancelDownload id:" + downloadID);
        Logger.toast(getActivity(), "cancel start");
        progressManager.cancelDownload(downloadID, new CancelDownloadCallback(this, downloadID));
    }

    public interface DownloadProgressListener {

        /**
         * 自分がUIを持つコンテンツのダウンロード・ステータスが変化してきたとき。
         * @param active ダウンロード完了したらfalse
         */
        void onDownloadStateChanged(boolean active);

        void onDownloadStopped();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-checks the state after a configuration change, but only once the inherited progress
        // manager exists and reports itself ready.
        if (progressManager != null && progressManager.isReady()) {
            hideBar();
        }
    }
}
