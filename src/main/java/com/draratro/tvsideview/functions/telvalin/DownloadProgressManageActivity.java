/*
 * Shows in-progress and failed downloads in one ListView and lets the user delete, retry or clear
 * them. rebuildItems reads both lists from ProgressDownloadDataManager and flattens them into
 * typed ListItem rows, which DownloadProgressAdapter turns into views by type. The manager is
 * registered in onStart, with this activity as its listener, and unregistered in onStop; each
 * onChanged callback rebuilds the rows. Delete buttons and the retry/clear panel open confirmation
 * dialogs. A confirmed retry initialises Dewey asynchronously, then rebuilds a ContentItem from
 * each failed entry and enqueues it through DownloadCanceller.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;

import app.content2.ContentItem;
import app.content2.DownloadCanceller;
import app.content2.StorageDirectories;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressDownloadDataManager;
import com.draratro.util.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadProgressManageActivity extends ToolbarActivity implements ProgressDownloadDataManager.ChangeListener, View.OnClickListener {
    public static final String TAG = DownloadProgressManageActivity.class.getSimpleName();
    /**
     * Latest snapshots from the data manager, replaced on every rebuild; errorList also supplies
     * the counts shown in the clear and retry dialogs.
     */
    public List<ProgressData> progressList;
    public List<ProgressData> errorList;
    /**
     * Flat row model the adapter reads by position; it is cleared and refilled in place so the
     * adapter keeps working on the same list object.
     */
    public ArrayList<ListItem> items;
    public ProgressDownloadDataManager dataManager;
    public ListView listView;
    public BaseAdapter adapter;
    /**
     * Set to the activity itself in onCreate and used for dialogs, storage checks and size
     * formatting.
     */
    public Context context;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
    /**
     * Hours and minutes as two zero-padded digits each, so 5400 seconds gives "(01H30M)".
     */
    public static final String DURATION_FORMAT = "(%02dH%02dM)";

    /**
     * Rows always start with the progress header; the error header, control panel and error rows
     * appear only when there are errors. Dividers go between entries but not after the last one,
     * so three downloads give three rows and two dividers.
     */
    private void rebuildItems() {
        progressList = dataManager.getAllData();
        errorList = dataManager.getErrorData();

        items.clear();
        items.add(ListItem.newHeader(R.string.download_progress_header_progress));
        // An empty progress list still shows its header, followed by a placeholder message row.
        if (progressList.size() == 0) {
            items.add(ListItem.newEmptyText(R.string.sync_message_no_item));
        } else {
            int count = 0;
            for (ProgressData pd : progressList) {
                items.add(ListItem.newProgressItem(pd));
                count++;
                if (count < progressList.size()) {
                    items.add(ListItem.newDivider());
                }
            }
        }
        if (errorList.size() != 0) {
            items.add(ListItem.newHeader(R.string.download_progress_header_error));

            // The retry/clear panel sits directly under the error header, above the failed
            // entries.
            items.add(ListItem.newErrorControlPanel());

            int count = 0;
            for (ProgressData pd : errorList) {
                items.add(ListItem.newErrorItem(pd));
                count++;
                if (count < errorList.size()) {
                    items.add(ListItem.newDivider());
                }
            }
        }
        // Without this call the ListView keeps showing the previous rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.wt_download_progress_main);
        initToolbarAndTabs();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.IDMR_TEXT_TRANSFER_SETTINGS);
        listView = (ListView) findViewById(R.id.listview_download_progress);
        // The ListView's own dividers are turned off because Divider rows are inserted explicitly
        // between entries.
        listView.setDivider(null);
        items = new ArrayList<>();
        // The adapter reads the items field, so items must exist before the adapter is attached.
        adapter = new DownloadProgressAdapter(this);
        listView.setAdapter(adapter);
        dataManager = new ProgressDownloadDataManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the manager reference after destruction; onStop has already unregistered it.
        dataManager = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        dataManager.register();
        dataManager.setListener(this);
        // Rebuilding right away fills the list at once instead of waiting for the first change
        // event; the manager is already registered and listening at this point.
        onChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops change callbacks while the activity is not visible; onStart registers again.
        dataManager.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        // The Up button closes this screen; the item is still passed on to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public OnBackInvokedCallback getBackCallback() {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                // The callback removes itself before finishing, so it runs at most once.
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                finish();
            }
        };
    }

    /**
     * Adapter over the outer items list; each row is built by a type-specific method chosen in
     * getView.
     */
    public class DownloadProgressAdapter extends BaseAdapter {

        public final Context context;
        public LayoutInflater inflater;

        public DownloadProgressAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns values from 1 to 6, so the count must be at least seven;
            // with six ListItemType values, length + 1 gives exactly seven.
            return ListItemType.values().length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps each row type to a fixed recycling bucket; 0 is returned only if no case
            // matches.
            ListItem item = items.get(position);
            switch (item.type) {
                case Header:
                    return 1;
                case ProgressData:
                    return 2;
                case ErrorData:
                    return 3;
                case ErrorControlPanel:
                    return 4;
                case EmptyText:
                    return 5;
                case Divider:
                    return 6;
            }
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only download and error rows are enabled; headers, dividers, the panel and the
            // placeholder are not selectable.
            ListItem item = items.get(position);
            switch (item.type) {
                case Header:
                    return false;
                case ProgressData:
                    return true;
                case ErrorData:
                    return true;
                case ErrorControlPanel:
                    return false;
                case EmptyText:
                    return false;
                case Divider:
                    return false;
            }
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ListItem item = (ListItem) getItem(position);
            // Any new ListItemType needs a case here as well as in getItemViewType and isEnabled,
            // or the default branch throws.
            switch (item.type) {
                case Header:
                    view = getHeaderView(item, view, parent);
                    break;
                case ProgressData:
                    view = getProgressItemView(item, view, parent);
                    break;
                case ErrorData:
                    view = getErrorItemView(item, view, parent);
                    break;
                case ErrorControlPanel:
                    view = getErrorControlPanelView(item, view, parent);
                    break;
                case EmptyText:
                    view = getEmptyTextView(item, view, parent);
                    break;
                case Divider:
                    view = getDividerView(item, view, parent);
                    break;
                default:
                    throw new RuntimeException("invalid ListItemType : " + item.type);
            }

            return view;
        }

        @SuppressLint("ResourceType")
        public final View getHeaderView(ListItem item, View view, ViewGroup parent) {
            // A recycled view is reused only if its id equals this layout's resource id; otherwise
            // a fresh row is inflated without a parent.
            if (view == null || view.getId() != R.layout.item_download_progress_manage_header) {
                view = inflater.inflate(R.layout.item_download_progress_manage_header, null);
            }
            TextView header = (TextView) view.findViewById(R.id.download_progress_header);
            header.setText(item.textRes);
            return view;
        }

        @SuppressLint("ResourceType")
        public final View getProgressItemView(ListItem item, View view, ViewGroup parent) {
            if (view == null || view.getId() != R.layout.item_download_progress_manage) {
                view = inflater.inflate(R.layout.item_download_progress_manage, null);
            }
            ProgressData data = item.data;

            View titleBlock = view.findViewById(R.id.title_block);
            // Only the title block goes through the shared binder; size, percentage, bar and
            // delete button are filled below.
            bindItemView(titleBlock, data);

            TextView size = (TextView) view.findViewById(R.id.textView_manage_size);
            // Integer division truncates to whole mebibytes, so 1,572,864 bytes becomes 1.
            long downloadedSizeMB = data.getDownloadedSize() / (1024 * 1024);
            long progressSizeMB = data.getFileSize() / (1024 * 1024);
            // The displayed size text uses the full byte counts, not the truncated values.
            String total = FileSizeUtil.GetFormattedSize(DownloadProgressManageActivity.this.context, data.getFileSize());
            String donwloadSize = FileSizeUtil.GetFormattedSize(DownloadProgressManageActivity.this.context, data.getDownloadedSize());
            String formattedSize = getString(R.string.IDMR_TEXT_MB_DOWNLOAD_SIZE_FORMAT, total, donwloadSize);
            size.setText(formattedSize);
            TextView percentage = (TextView) view.findViewById(R.id.textView_manage_percentage);

            // Any status other than Running shows the error text instead of a percentage.
            if (data.getStatus() == ProgressData.DownloadStatus.Running) {
                int percentageInt = (int) ((double) progressSizeMB / downloadedSizeMB * 100);
                String percentageValue = getString(R.string.IDMR_TEXT_DOWNLOADED_PERCENTAGE, percentageInt);
                percentage.setText(percentageValue);
            } else {
                percentage.setText(getString(R.string.IDMR_TEXT_ERROR));
            }
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayout_manage_progress);
            // A new bar object is wrapped around the same layout on each bind; its constructor
            // draws nothing.
            SegmentedProgressBar segment = new SegmentedProgressBar(layout, context);
            // setMax only stores the limit while setValue redraws, so the maximum has to be set
            // first.
            segment.setMax((int) downloadedSizeMB);
            segment.setValue((int) progressSizeMB);

            ImageButton delete = (ImageButton) view.findViewById(R.id.button_manage_delete);
            // The entry's timestamp is the id handed on when the user confirms deletion.
            long deleteId = data.getTimestamp();
            delete.setOnClickListener(new DeleteButtonListener(deleteId));
            return view;
        }

        @SuppressLint("ResourceType")
        public final View getErrorItemView(ListItem item, View view, ViewGroup parent) {
            if (view == null || view.getId() != R.layout.item_download_progress_manage_error) {
                view = inflater.inflate(R.layout.item_download_progress_manage_error, null);
            }
            ProgressData data = item.data;
            // Error rows bind the whole row view, so their layout must contain every id that
            // bindItemView looks up.
            bindItemView(view, data);
            return view;
        }

        @SuppressLint("ResourceType")
        public final View getErrorControlPanelView(ListItem item, View view, ViewGroup parent) {
            if (view == null || view.getId() != R.layout.item_download_progress_manage_control) {
                view = inflater.inflate(R.layout.item_download_progress_manage_control, null);
            }
            Button btnRetry = (Button) view.findViewById(R.id.btn_retry_all);
            // Both buttons route to the activity's onClick, which tells them apart by view id.
            btnRetry.setOnClickListener(DownloadProgressManageActivity.this);

            Button btnClear = (Button) view.findViewById(R.id.btn_clear_all);
            btnClear.setOnClickListener(DownloadProgressManageActivity.this);

            return view;
        }

        @SuppressLint("ResourceType")
        public final View getEmptyTextView(ListItem item, View view, ViewGroup parent) {
            if (view == null || view.getId() != R.layout.item_download_progress_manage_emptymessage) {
                view = inflater.inflate(R.layout.item_download_progress_manage_emptymessage, null);
            }
            @SuppressLint("ResourceType") TextView text = (TextView) view.findViewById(R.id.download_list_empty_msg);
            text.setText(item.textRes);
            return view;
        }

        @SuppressLint("ResourceType")
        public final View getDividerView(ListItem item, View view, ViewGroup parent) {
            if (view == null || view.getId() != R.layout.wt_download_progress_divider) {
                view = inflater.inflate(R.layout.wt_download_progress_divider, null);
            }
            return view;
        }

    }

    /**
     * Fills title, date-and-duration, channel and description and hides the downloaded-size line;
     * used for progress title blocks and for whole error rows.
     */
    public final void bindItemView(View view, ProgressData data) {
        View downloadView = view.findViewById(R.id.downloaded_size_line);
        downloadView.setVisibility(View.GONE);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(data.getTitle());

        TextView episode = (TextView) view.findViewById(R.id.episode);
        // The remote path is passed as the time string that DateTimeHelper parses.
        episode.setText(formatTitleWithDuration(data.getRemotePath(), (data.getDurationSeconds())));

        TextView channel = (TextView) view.findViewById(R.id.channel);
        channel.setText(data.getChannelName());

        TextView recordTime = (TextView) view.findViewById(R.id.record_time);
        recordTime.setText(data.getDescription());
    }

    /**
     * Returns null when time is null; otherwise the weekday and date text followed directly by the
     * bracketed duration.
     */
    public final String formatTitleWithDuration(String time, long durationSec) {

        if (time == null) {
            return null;
        }
        DateTimeHelper date = new DateTimeHelper(this, time);
        String dateStr = date.formatWithWeekday(true) + " " + date.formatDate(true);

        // For 5400 seconds: 5400 / 3600 = 1 hour, then 5400 % 3600 = 1800, / 60 = 30 minutes.
        long hour = durationSec / SECONDS_PER_HOUR;
        long min = durationSec % SECONDS_PER_HOUR / SECONDS_PER_MINUTE;
        String duration = String.format(DURATION_FORMAT, hour, min);

        return dateStr + duration;
    }

    /**
     * Carries one entry's id from its row's delete button into the confirmation dialog.
     */
    class DeleteButtonListener implements View.OnClickListener {
        private final long deleteId;

        DeleteButtonListener(long deleteId) {
            this.deleteId = deleteId;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder build = new AlertDialog.Builder(context);
            build.setMessage(R.string.IDMR_TEXT_QUESTION_DELETE_DOWNLOAD);
            // Not cancelable, so the dialog closes only through yes or no; no simply dismisses it.
            build.setCancelable(false);
            build.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
            build.setNegativeButton(R.string.no, null);
            build.create().show();
        }
    }

    /**
     * Runs on the yes button and deletes using the id held by the button listener that opened the
     * dialog.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {

        private final DeleteButtonListener owner;

        DeleteConfirmListener(DeleteButtonListener deleteButtonListener) {
            this.owner = deleteButtonListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            deleteDownload(owner.deleteId);
        }

    }

    /**
     * Registers a callback with the shared DownloadCanceller for this id; only success rebuilds
     * the rows, failure leaves them unchanged.
     */
    public final void deleteDownload(long id) {
        DownloadCanceller canceller = DownloadCanceller.getInstance(this);

        canceller.registerCancelCallback(id, new DownloadCanceller.CancelCallback() {
            @Override
            public void onSuccess() {
                rebuildItems();
            }

            @Override
            public void onFailure() {
                // the list is left as it is when cancelling fails
            }
        });

    }

    /**
     * Its length sets the adapter's view type count, so adding a value here changes that count.
     */
    public enum ListItemType {
        Header,
        ProgressData,
        ErrorData,
        ErrorControlPanel,
        EmptyText,
        Divider
    }

    /**
     * Only the fields its type needs are set: textRes for headers and the empty message, data for
     * download and error rows.
     */
    public static class ListItem {

        public ListItemType type;
        public ProgressData data;
        public int textRes;

        public static ListItem newDivider() {
            ListItem item = new ListItem();
            item.type = ListItemType.Divider;
            return item;
        }

        public static ListItem newEmptyText(int textRes) {
            ListItem item = new ListItem();
            item.type = ListItemType.EmptyText;
            item.textRes = textRes;
            return item;
        }

        public static ListItem newErrorControlPanel() {
            ListItem item = new ListItem();
            item.type = ListItemType.ErrorControlPanel;
            return item;
        }

        public static ListItem newErrorItem(ProgressData data) {
            ListItem item = new ListItem();
            item.type = ListItemType.ErrorData;
            item.data = data;

            return item;
        }

        public static ListItem newHeader(int textRes) {
            ListItem item = new ListItem();
            item.type = ListItemType.Header;
            item.textRes = textRes;
            return item;
        }

        public static ListItem newProgressItem(ProgressData data) {
            ListItem item = new ListItem();
            item.type = ListItemType.ProgressData;
            item.data = data;
            return item;
        }
    }

    /**
     * Called by the data manager on changes and directly from onStart.
     */
    @Override
    public void onChanged() {
        rebuildItems();
    }

    public final void confirmClearErrors() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message shows how many failed entries exist when the dialog opens; yes hands off to
        // the data manager, no just dismisses.
        builder.setMessage(getString(R.string.IDMR_TEXT_TRANSFER_DELETE_ALL_FAILED_MSG, errorList.size()));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dataManager.notifyIfUnknownError();
            }

        });
        builder.setNegativeButton(R.string.no, null);

        builder.create().show();
    }

    public final void confirmRetryErrors() {
        // Copying fixes the retried entries at dialog time, since a rebuild may replace errorList
        // before the user answers.
        List<ProgressData> selected = new ArrayList<>();
        selected.addAll(errorList);

        String title = getString(R.string.IDMR_TEXT_TRANSFER_RETRY_ALL_MESSAGE, selected.size());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(RecordedTitleUtil.buildTitleDescription(context, title));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // With the SD card chosen but unavailable, the retry stops with a toast and
                // nothing is queued.
                if (StorageDirectories.getInstance().isSdCardSelected(context)
                        && !StorageDirectories.getInstance().isCurrentStorageAvailable(context)) {
                    ToastUtil.showToast(context, R.string.IDMR_TEXT_CANNOT_CONNECT_SD_CARD, Toast.LENGTH_LONG);
                    return;
                }
                initDeweyAndQueue(selected);
            }
        });
        builder.setNegativeButton(R.string.no, null);

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Any other view id is ignored.
        switch (viewId) {
            case R.id.btn_retry_all:
                confirmRetryErrors();
                break;
            case R.id.btn_clear_all:
                confirmClearErrors();
                break;
        }
    }

    /**
     * Initialisation runs asynchronously; on failure a short status message is toasted and nothing
     * is queued, on success the stored device id is read and the list is queued.
     */
    public final void initDeweyAndQueue(final List<ProgressData> list) {
        DeweyInitializeManager.InitializeCallback callback = new DeweyInitializeManager.InitializeCallback() {
            @Override
            public void onFailure(DeweyInitializeManager.DeweyInitializeStatus status) {
                MessageUtils.showToastResource(getApplicationContext(), DeweyInitializeManager.toShortMessageId(status));
            }

            @Override
            public void onSuccess() {
                String deviceId = DeweyInitializeManager.getStoredDeviceId(getApplicationContext());
                queueDownloads(list, deviceId);
            }
        };
        DeweyInitializeManager.initializeAsync(getApplicationContext(), "8.3.0", callback);
    }

    /**
     * The parameter shadows the errorList field, so the loop walks the list passed in. Each entry
     * is rebuilt into a ContentItem and enqueued, and the manager is notified once after the loop.
     */
    public final void queueDownloads(List<ProgressData> errorList, String deviceId) {
        for (ProgressData data : errorList) {
            BrowseMetadataInfo info = BrowseMetadataInfo.fromParentAndMetadata(data.getProgramId(), data.getStatusMessage());
            // The server URL is the string DeviceType looks up; a null leaves the type null.
            String deviceType = data.getServerUrl();

            DeviceType type = null;
            if (deviceType != null) {
                type = DeviceType.getType(deviceType);
            }
            // The current storage directory is read again for each entry.
            File saveDir = StorageDirectories.getInstance().getCurrentStorageDir(context);
            // A completed entry is treated as local and uses the primary URL, otherwise the
            // secondary one.
            boolean isLocal = data.getCompleted();
            String url = isLocal ? info.getPrimaryUrl() : info.getSecondaryUrl();
            ContentItem item = ContentItem.create(data.getProgramId(), data.getDescription(), data.getStatusMessage(), null, data.getTitle(), url,
                    data.getThumbnailPath(), data.getChannelName(), data.getProgress(),
                    data.getTransferId(), data.getOutputPath(), data.getErrorCode(), type, saveDir.getAbsolutePath(), deviceId, isLocal,
                    data.getNote(), data.getEpisodeTitle());
            DownloadCanceller.getInstance(this).enqueueTransfer(item);
        }
        dataManager.notifyIfUnknownError();
    }
}
