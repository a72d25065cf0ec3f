/*
 * Drives the transfer of recorded titles into local storage, either for one title through
 * transferSingle or for a list through transferAll. A single title first passes a free-space check
 * and then a confirmation dialog, which adds a protection prompt for a locked title that is moved.
 * A list first runs PlayerSetupSequence and then shows one dialog for all items. Each accepted
 * title goes through startDeweyTransfer, after which the package's callback classes fetch a tick
 * list and enqueue a ContentItem with DownloadCanceller. Outcomes reach the caller through
 * TransferCallbacks, and the static accessors let those callback classes reach private state.
 */
package app.ixmevo;

import app.content2.ContentItem;
import app.content2.DownloadCanceller;
import app.content2.StorageDirectories;
import app.dialog.ProgressDialog2;
import app.recording.core.RecordingKey;
import app.recording3.RecordedContentWrapper;
import app.recording3.RecordedTitleAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.TransferResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.util.FileSizeFormatter;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.telvalin.transferprogress.TransferData;

import java.util.ArrayList;
import java.util.List;

public class TransferController {

    private static final String TAG = "f";
    private final TransferCallbacks callbacks;
    /**
     * Holds the last storage-full, selection or list dialog. The selection and list dialogs
     * dismiss a predecessor that is still showing before replacing it.
     */
    private AlertDialog alertDialog;
    /**
     * Set by showProgressDialog and set back to null by dismissProgressDialog, so a second dismiss
     * finds nothing to close.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Titles for the list flow. It is empty for a single-title controller and is null if
     * transferAll is given null; the list paths check for both cases.
     */
    private List<RecordedContentWrapper> items;
    private final FragmentActivity activity;

    /**
     * Single-title constructor: it starts with an empty item list, so getItems never returns null
     * for this controller.
     */
    public TransferController(FragmentActivity activity, TransferCallbacks callbacks) {
        items = new ArrayList<>();
        this.activity = activity;
        this.callbacks = callbacks;
    }

    /**
     * List constructor: it keeps the caller's list object itself, so changes the caller makes
     * before the dialog is built show up in that dialog.
     */
    public TransferController(FragmentActivity activity, List<RecordedContentWrapper> items, TransferCallbacks callbacks) {
        new ArrayList();
        this.activity = activity;
        this.items = items;
        this.callbacks = callbacks;
    }

    /**
     * Builds the ContentItem for one title from the wrapper, the device record looked up by local
     * path, the transfer data, the chosen URL and the Dewey device id, then queues it with
     * DownloadCanceller. The tick list is flattened by ContentItem.join; it arrives empty when
     * ErrorFallback replaced a failed lookup.
     */
    private void sendTransferRequest(RecordedContentWrapper content, DeviceRecord deviceRecord, TransferData transferData, String url, String deviceId, List<Integer> list) {
        DownloadCanceller.getInstance(this.activity).enqueueTransfer(ContentItem.create(
                content.getLocalPath()
                , deviceRecord.getClientAliasName()
                , transferData.getBrowseMetadataInfo().rawMetadata
                , content.getImageUrl()
                , content.getPath()
                , url
                , transferData.getProtocolInfo()
                , transferData.getBitrate()
                , content.getSeasonNumber()
                , content.getTitle()
                , transferData.getMimeType()
                , transferData.getDuration()
                , deviceRecord.getDeviceType()
                , transferData.getVideoCodec()
                , deviceId
                , transferData.isHd()
                , ContentItem.join(list)
                , content.getDescription()));
    }

    /**
     * Closes the dialog only while it is on screen, then always clears the reference. Calling this
     * twice, or with no dialog, has no effect beyond setting the field to null.
     */
    private void dismissProgressDialog() {
        if (isProgressShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private boolean isProgressShowing() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            return false;
        }
        return true;
    }

    /**
     * Reports one transfer result to ActionLogManager and adds the storage in use (SD card when
     * selected, otherwise internal storage) and the resolution (HD when the flag is set, otherwise
     * SD). It is reached only through logTransfer, from DeweyInitListener's failure path.
     */
    private void recordTransferResult(int result, @Nullable String deviceType, boolean hd, long duration, @Nullable String subtitle, @Nullable String path, long size) {
        ActionLogManager.getInstance().
                reportTransferResult(result,
                                     StorageDirectories.getInstance().isSdCardSelected(this.activity)
                                     ? TransferResult.Storage.SdCard
                                     : TransferResult.Storage.InternalStorage,
                                     hd
                                     ? TransferResult.Resolution.HD
                                     : TransferResult.Resolution.SD,
                                     deviceType,
                                     duration,
                                     subtitle,
                                     path,
                                     size);
    }

    /**
     * Shows both sizes formatted by FileSizeFormatter. The OK button has no listener, so the flow
     * ends here and no TransferCallbacks method is called.
     */
    private void showStorageFullDialog(long requiredSize, long freeSpace) {

        String storageFullMessage = this.activity.getString(R.string.MSG_75_3,
                                                            FileSizeFormatter.formatFileSize(requiredSize)
                , FileSizeFormatter.formatFileSize(freeSpace));
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(storageFullMessage);
        builder.setPositiveButton(R.string.ok, null);
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void showProgressDialog(int messageId) {
        progressDialog = new ProgressDialog2(this.activity);
        progressDialog.setMessage(this.activity.getString(messageId));
        progressDialog.setProgressStyle(0);
        // Not cancelable, so only dismissProgressDialog closes it; ProceedCallback calls that on
        // every outcome.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Chooses the confirmation for one title. A move of a locked title goes first to the
     * protection prompt handled by ConfirmListener, which brings control back here once protection
     * succeeds. Any other move uses the MSG_75_1 text, and a transfer that is not a move uses
     * MSG_75_; both texts pass through buildTitleDescription.
     */
    private void confirmAndTransfer(final RecordedContentWrapper content) {
        String message;
        if (content.getTransferData().isMove()) {
            if (content.isLocked()) {
                MessageUtils.showStringDialog(this.activity, this.activity.getString(R.string.msg_remove_protect_recorded_title_confirmation), new ConfirmListener(this, content));
                return;
            }
            message = RecordedTitleUtil.buildTitleDescription(this.activity, this.activity.getString(R.string.MSG_75_1));
        } else {
            message = RecordedTitleUtil.buildTitleDescription(this.activity, this.activity.getString(R.string.MSG_75_));
        }
        MessageUtils.showStringDialogWithOption(this.activity, message, new MessageUtils.DialogCallback() {
            @Override
            public void onPositive() {
                // The transfer starts before onProceed is reported. The action log then records
                // the path, subtitle, parsed recording date, channel URI and storage choice for
                // this title.
                startTransfer(TransferController.this, content);
                getCallbacks(TransferController.this).onProceed();
                ((TvSideView) getActivity(TransferController.this).getApplication()).getActionLogger().reportTransferRecorded(ActionLogUtil.TransferFlag.GO_OUT, ActionLogUtil.Placement.DETAIL_CONTENT, content.getPath(), content.getSubtitle(), RecordedTitleUtil.parseDate(content.getRecordedDate()), ChannelTypeMapper.typeToUri(content.getChannel()), StorageDirectories.getInstance().isSdCardSelected(getActivity(TransferController.this)));
            }

            @Override
            public void onNegative() {
                getCallbacks(TransferController.this).onCancel(false);
            }
        }, true);
    }

    /**
     * Used when no item is a move. The message shows the total count, and OK starts only items
     * whose content type is xsrs, then reports onProceed once. For example, three items of which
     * two are xsrs show the count 3 and start two transfers.
     */
    private void showSelectionDialog(final List<RecordedContentWrapper> list, int count) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(RecordedTitleUtil.buildTitleDescription(this.activity, this.activity.getString(R.string.MSG_83_, Integer.valueOf(count))));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                for (RecordedContentWrapper content : list) {
                    if (content.getContentType() == RecContentInfo.ContentType.xsrs) {
                        startTransfer(TransferController.this, content);
                    }
                }
                getCallbacks(TransferController.this).onProceed();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                getCallbacks(TransferController.this).onCancel(false);
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Used when at least one item is a move. The dialog title shows the total count and the list
     * shows only the move items (list2), while OK still walks the full list and starts each xsrs
     * item.
     */
    private void showListDialog(final List<RecordedContentWrapper> list, List<RecordedContentWrapper> list2, int count) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(LayoutInflater.from(this.activity).inflate(R.layout.player_list_dialog_layout, null));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                for (RecordedContentWrapper content : list) {
                    if (content.getContentType() == RecContentInfo.ContentType.xsrs) {
                        startTransfer(TransferController.this, content);
                    }
                }
                getCallbacks(TransferController.this).onProceed();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                getCallbacks(TransferController.this).onCancel(false);
            }
        });
        // The title and list views exist only after the dialog is shown, so show must run before
        // findViewById. Both ids come from player_list_dialog_layout, which is set as the dialog's
        // view.
        alertDialog = builder.show();
        ((TextView) alertDialog.findViewById(R.id.title)).setText(RecordedTitleUtil.buildTitleDescription(this.activity, this.activity.getString(R.string.MSG_84_, Integer.valueOf(count))));
        ListView listView = (ListView) alertDialog.findViewById(R.id.contentslist);
        listView.setAdapter(new RecordedTitleAdapter(this.activity, R.layout.recorded_list_item_with_checkbox, list2));
        listView.setClickable(false);
    }

    /**
     * Splits the items by isMove to pick the dialog, and a null or empty list skips any dialog and
     * reports onProceed at once. For example, four items with one move go to showListDialog with
     * the count 4 and a one-row list.
     */
    private void showTransferListDialog() {
        if (items == null || items.size() == 0) {
            callbacks.onProceed();
            return;
        }
        List<RecordedContentWrapper> moveItems = new ArrayList<>();
        for (RecordedContentWrapper content : items) {
            if (content.getTransferData().isMove()) {
                moveItems.add(content);
            }
        }
        if (moveItems.size() == 0) {
            showSelectionDialog(items, items.size());
        } else {
            showListDialog(items, moveItems, items.size());
        }
    }

    /**
     * Looks up the device record by the title's local path and picks the primary URL for HD or the
     * secondary URL otherwise. It then starts Dewey initialization, and the request continues in
     * DeweyInitListener when initialization reports back.
     */
    private void startDeweyTransfer(RecordedContentWrapper contentWrapper) {
        TransferData transferData = contentWrapper.getTransferData();
        transferData.getProtocolInfo();
        transferData.getBitrate();
        transferData.getMimeType();
        transferData.getDuration();
        DeviceRecord deviceRecord = ((TvSideView) this.activity.getApplicationContext()).getDeviceRecordManager().getRecord(contentWrapper.getLocalPath());
        BrowseMetadataInfo browseMetadataInfo = transferData.getBrowseMetadataInfo();
        String url = transferData.isHd()
                     ? browseMetadataInfo.getPrimaryUrl()
                     : browseMetadataInfo.getSecondaryUrl();
        DeweyInitListener initListener = new DeweyInitListener(this, deviceRecord, contentWrapper, transferData, url);
        DeweyInitializeManager.initializeAsync(this.activity.getApplicationContext(), "8.3.0", initListener);
    }

    /**
     * Compares the transfer data's file size with the free space of the storage currently
     * selected. Only a strictly larger size shows the storage-full dialog, so a size of 500 with
     * 500 free still goes on to confirmation.
     */
    private void checkStorageAndTransfer(RecordedContentWrapper content) {
        long requiredSize = content.getTransferData().getFileSize();
        long currentFreeSpace = StorageDirectories.getInstance().getCurrentFreeSpace(this.activity);
        if (requiredSize > currentFreeSpace) {
            showStorageFullDialog(requiredSize, currentFreeSpace);
        } else {
            confirmAndTransfer(content);
        }
    }

    /**
     * Runs PlayerSetupSequence for a list transfer. On success it does one of three things: it
     * shows MSG_75_2 when the SD card is selected but unavailable, it reports onProceed when there
     * are no items, or it shows the list dialog. No failure callback is passed, so a failed setup
     * reaches no TransferCallbacks method from here.
     */
    private void transferAllItems() {
        PlayerSetupSequence.start(this.activity, PlayerSetupSequence.SetupType.TRANSFER_LIST, null, new PlayerSetupSequence.SuccessCallback() {
            @Override
            public void onSuccess() {
                if (StorageDirectories.getInstance().isSdCardSelected(getActivity(TransferController.this)) && !StorageDirectories.getInstance().isCurrentStorageAvailable(getActivity(TransferController.this))) {
                    MessageUtils.showMessageResource(getActivity(TransferController.this), R.string.MSG_75_2);
                } else if (getItems(TransferController.this) == null || getItems(TransferController.this).size() == 0) {
                    getCallbacks(TransferController.this).onProceed();
                } else {
                    getTag();
                    showTransferList(TransferController.this);
                }
            }
        });
    }

    /**
     * Entry point for one title. The controller gets an empty item list and starts with the
     * free-space check; no setup sequence runs on this path.
     */
    public static void transferSingle(FragmentActivity fragmentActivity, RecordedContentWrapper contentWrapper, TransferCallbacks listener) {
        new TransferController(fragmentActivity, listener).checkStorageAndTransfer(contentWrapper);
    }

    /**
     * Entry point for a list. Nothing is checked or shown until PlayerSetupSequence succeeds.
     */
    public static void transferAll(FragmentActivity fragmentActivity, List<RecordedContentWrapper> list, TransferCallbacks listener) {
        new TransferController(fragmentActivity, list, listener).transferAllItems();
    }

    /**
     * onProceed is reported when transfers were started or there was nothing to do. onCancel is
     * always given false, both on a negative answer and on a cancelled protection step. onError
     * carries the key from a failed protection step, and onRefresh follows a successful protection
     * step.
     */
    public interface TransferCallbacks {
        void onCancel(boolean isProceed);
        void onError(RecordingKey recordingKey);
        void onProceed();
        void onRefresh();
    }

    /** Accessors used by the callback classes of this package. */

    static FragmentActivity getActivity(TransferController tc) {
        return tc.activity;
    }

    static TransferCallbacks getCallbacks(TransferController tc) {
        return tc.callbacks;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Returns the raw List type, so callers get the items without a type check, and the result is
     * null for a list controller built from null.
     */
    static List getItems(TransferController tc) {
        return tc.items;
    }

    static void showTransferList(TransferController controller) {
        controller.showTransferListDialog();
    }

    /**
     * Used for a single title after confirmation, and for each xsrs item of a list.
     */
    static void startTransfer(TransferController controller, RecordedContentWrapper item) {
        controller.startDeweyTransfer(item);
    }

    static void showProgress(TransferController controller, int resId) {
        controller.showProgressDialog(resId);
    }

    static void dismissProgress(TransferController controller) {
        controller.dismissProgressDialog();
    }

    /**
     * Lets ProceedCallback run the confirmation again after the protection step succeeds.
     */
    static void confirmTransfer(TransferController controller, RecordedContentWrapper item) {
        controller.confirmAndTransfer(item);
    }

    static void forwardTransferRequest(TransferController controller, RecordedContentWrapper item,
                                       DeviceRecord device, TransferData data,
                                       String url, String id, List<Integer> ticks) {
        // Called by ListSubscriber on the main thread; the tick list is empty when ErrorFallback
        // replaced an error.
        controller.sendTransferRequest(item, device, data, url, id, ticks);
    }

    static void logTransfer(TransferController controller, int result, String deviceType,
                            boolean hd, long duration, String title, String path, long size) {
        // The title argument lands in the subtitle slot of the log report, and DeweyInitListener
        // passes the content's subtitle here.
        controller.recordTransferResult(result, deviceType, hd, duration, title, path, size);
    }
}
