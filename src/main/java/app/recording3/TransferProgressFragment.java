/*
 * Shows a panel with the state of file transfers kept by ProgressDownloadDataManager. onStart
 * registers the manager, listens for changes and renders at once. onChanged picks the running view
 * when getAllData has entries, otherwise the finished view when getErrorData has entries,
 * otherwise hides the panel. A static visible flag, shared by all instances, is true only while
 * the running view is shown. Tapping the panel opens the transfer management screen.
 */
package app.recording3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.telvalin.DownloadProgressManageActivity;
import com.draratro.tvsideview.functions.telvalin.SegmentedProgressBar;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressDownloadDataManager;
import com.draratro.util.FileSizeUtil;

import java.util.List;

public class TransferProgressFragment extends Fragment implements View.OnClickListener, ProgressDownloadDataManager.ChangeListener {

    public static final String TAG = "b";
    public ProgressDownloadDataManager progressManager;
    public RelativeLayout progressContainer;
    public TextView titleText;
    public TextView subText;
    public TextView sizeText;
    public TextView percentText;
    public SegmentedProgressBar progressView;
    public LinearLayout buttonRow;
    public ImageView statusIcon;
    public View view;
    /**
     * Static, so shared by every instance; set by showRunningState and reset by onCreate, hideView
     * and showDownloadedState.
     */
    public static boolean visible;
    /**
     * Per instance; true whenever either the running or the finished view is shown.
     */
    public boolean hasData = false;

    private void hideView() {
        getView().setVisibility(View.GONE);
        visible = false;
        hasData = false;
    }

    public static boolean isProgressVisible() {
        return visible;
    }

    /**
     * Returns the first Running entry, else the first entry; callers pass only non-empty lists,
     * since get(0) throws on an empty one.
     */
    public final ProgressData pickRunningData(final List<ProgressData> dataSet) {
        for (final ProgressData data : dataSet) {
            if (data.getStatus() == ProgressData.DownloadStatus.Running) return data;
        }
        return dataSet.get(0);
    }

    public boolean hasData() {
        return hasData;
    }

    /**
     * Shows only the icon and a title counting the entries; INVISIBLE keeps the other views'
     * space. visible stays false here although the panel is shown.
     */
    public final void showDownloadedState(final List<ProgressData> dataSet) {
        getView().setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        subText.setVisibility(View.INVISIBLE);
        sizeText.setVisibility(View.INVISIBLE);
        percentText.setVisibility(View.INVISIBLE);
        buttonRow.setVisibility(View.INVISIBLE);
        final Context context = getActivity();
        statusIcon.setImageResource(R.drawable.remotecontrol_fn_pnl_donut_icon);
        statusIcon.setContentDescription(context.getString(R.string.IDMR_TEXT_TRANSFERRING_FINISHED));
        titleText.setText(context.getString(R.string.IDMR_TEXT_TRANSFER_DOWNLOADED_TITLE, dataSet.size()));
        visible = false;
        hasData = true;
    }

    public final void showRunningState(final List<ProgressData> dataSet) {
        getView().setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        getView().setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        subText.setVisibility(View.VISIBLE);
        sizeText.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.VISIBLE);
        buttonRow.setVisibility(View.VISIBLE);
        final Context context = getActivity();
        statusIcon.setImageResource(R.drawable.remotecontrol_fn_pnl_donut);
        statusIcon.setContentDescription(context.getString(R.string.IDMR_TEXT_TRANSFERRING));
        final ProgressData data = pickRunningData(dataSet);
        titleText.setText(data.getTitle());
        // Counts the entries after the shown one, so three entries give 2; with a single entry the
        // line is removed from the layout.
        subText.setText(context.getString(R.string.IDMR_TEXT_TRANSFER_NEXT_NUM, dataSet.size() - 1));
        if (dataSet.size() > 1) {
            subText.setVisibility(View.VISIBLE);
        } else {
            subText.setVisibility(View.GONE);
        }
        sizeText.setText(context.getString(R.string.IDMR_TEXT_TRANSFERRED_PER_TOTAL, FileSizeUtil.GetFormattedSize(context, data.getFileSize()), FileSizeUtil.GetFormattedSize(context, data.getDownloadedSize())));
        int progress = (int) ((double) data.getFileSize() / (double) (data.getDownloadedSize()) * 100.0);
        percentText.setText(context.getString(R.string.IDMR_TEXT_PERCENT, progress));
        progressView.setMax(100);
        progressView.setValue(progress);
        visible = true;
        hasData = true;
    }

    @Override
    public void onClick(final View view) {
        final Activity activity = getActivity();
        activity.startActivity(new Intent(activity, DownloadProgressManageActivity.class));
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        progressManager = new ProgressDownloadDataManager(getActivity());
        // Resets the shared static flag for this new instance.
        visible = false;
        hasData = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedState) {
        final View fragmentView = inflater.inflate(R.layout.menu_transferring, parent, false);
        progressContainer = (RelativeLayout) fragmentView.findViewById(R.id.content_container_menu_transferring);
        titleText = (TextView) fragmentView.findViewById(R.id.title_text);
        subText = (TextView) fragmentView.findViewById(R.id.sub_text);
        sizeText = (TextView) fragmentView.findViewById(R.id.size_text);
        percentText = (TextView) fragmentView.findViewById(R.id.percent_text);
        buttonRow = (LinearLayout) fragmentView.findViewById(R.id.button_row_menu_transferring);
        // The segmented bar draws into buttonRow, so it appears and disappears together with that
        // row.
        progressView = new SegmentedProgressBar(buttonRow, getActivity());
        statusIcon = (ImageView) fragmentView.findViewById(R.id.imageview_status);
        view = fragmentView;
        fragmentView.setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views and the manager are released here; onStop has already unregistered the manager
        // when it was initialized.
        progressManager = null;
        titleText = null;
        subText = null;
        sizeText = null;
        percentText = null;
        progressView = null;
        buttonRow = null;
        statusIcon = null;
    }

    @Override
    public void onChanged() {
        final List<ProgressData> dataSet = progressManager.getAllData();
        if (dataSet.size() > 0) {
            showRunningState(dataSet);
            return;
        }
        final List<ProgressData> dataSetDone = progressManager.getErrorData();
        if (dataSetDone.size() > 0) {
            showDownloadedState(dataSetDone);
            return;
        }
        hideView();
    }

    @Override
    public void onStart() {
        super.onStart();
        progressManager.register();
        progressManager.setListener(this);
        // Renders the current state right away instead of waiting for the first change.
        onChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters only when the manager reports itself initialized; the listener set in
        // onStart stays attached.
        if (progressManager.isInitialized()) {
            progressManager.unregister();
        }
    }
}
