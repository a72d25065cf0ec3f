/*
 * Shows recorded titles from recorder devices as an expandable list and keeps a multi-selection of
 * titles for a pending delete or transfer action. Group rows come from a cursor of title groups,
 * and each group's child cursor is queried through the RecordingQuery provider. Each row is bound
 * either as a multi-title summary or, by the device's client type, as an xsrs or scalar item.
 * Check events go through onGroupChecked and onItemChecked. These vet the item (playability, lock,
 * device, transfer status, transferability) and then start a connect, transfer or protect sequence
 * whose callbacks add the item to selectionsByGroup and report through notifyListener. Binding
 * reads selectionsByGroup back to set each checkbox.
 */
package app.recording3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.content2.StorageDirectories;
import app.dialog.ProgressDialog2;
import app.devices.DeviceRecordUtils;
import app.didl.DidlUtils;
import app.recording.RecordingColumns;
import app.recording.core.RecordingFacade;
import app.recording.core.RecordingKey;
import app.recording.query.RecordingQuery;
import app.ixmevo.ProtectTitleAction;

import com.draratro.sel.espresso.util.BitmapUtil;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.StreamingResult;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.recording.title.RecTitleOperationResult;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.functions.recording.reservation.MarkingIdValues;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.TransferSequence;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.ViewAlphaUtil;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData.DownloadStatus;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressDownloadDataManager;
import com.draratro.tvsideview.telvalin.transferprogress.TransferData;
import com.draratro.util.FileSizeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * No target view ids are passed to the base class, and bindGroupView and bindChildView are
 * overridden, so the base class's column-to-view mapping is not used; every view is filled by the
 * bind methods below.
 */
public class RecordedTitleAdapter2 extends SimpleCursorTreeAdapter {

    public static final String classTag = "l";
    /**
     * Passed to MessageUtils.showMessageWithCode together with the StreamingResult value in
     * startPlayback's default error branch.
     */
    public static final String logTag = "TLB";

    public FragmentActivity activity;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Selected items keyed by the title_group value of their group. Lists are ArrayLists that are
     * replaced or mutated in place. removeSelection drops a key once its list becomes empty, and
     * hasSelection only reports true for a non-empty list.
     */
    public final Map<String, List<RecordedContentWrapper>> selectionsByGroup = new ConcurrentHashMap<>();
    /**
     * True from setSelectionListener until reset; the bind methods show checkboxes only while it
     * is set.
     */
    public boolean selectionMode = false;
    /**
     * -1 when no action is pending; otherwise 100 for delete or 101 for transfer, the two values
     * the check handlers and bind methods compare against.
     */
    public int pendingAction = -1;

    /**
     * Group title to group position for the groups the caller records through setGroupPosition;
     * bindGroupSummary shows the open folder thumbnail for any title present here.
     */
    public final Map<String, Integer> groupPositions = new ConcurrentHashMap<>();

    /**
     * When false, bindGroupHolder treats every group as a single title and never reads the
     * COUNT(title_group) column.
     */
    public boolean groupingEnabled = false;
    /**
     * Read once in the constructor for the recording-title category; updateGroupVisibility undims
     * a summary row when any of these devices is available.
     */
    public final List<DeviceRecord> devices;

    /**
     * Receives onChanged after each check outcome and onPositionChanged from clicks on a group's
     * count area; null outside selection mode.
     */
    public SelectionListener listener;
    /**
     * Must be set before any group is expanded or getChildItems runs, since getChildrenCursor uses
     * it without a null check.
     */
    public RecordingQuery childCursorProvider;

    /**
     * Resolves a row's uuid and _id to RecContentInfo in createItem; taken from the application in
     * the constructor.
     */
    public RecordingFacade recordingManager;

    /**
     * Fetched lazily on the first bindGroupHolder. isDeviceAvailable and the scalar
     * transport-disconnect branch of DeleteCallback use it without a null check, so they depend on
     * a group row having been bound first.
     */
    public DeviceConnectionManager connectionManager;
    /**
     * Only the most recently created or bound holders; each row keeps its own holder in its view
     * tag, and the bind methods read it from there.
     */
    public ViewHolder groupHolder;
    public ViewHolder childHolder;
    /**
     * Null until setDownloadDataManager and again after releaseDownloadManager; getDownloadStatus
     * reports no status while it is null.
     */
    public ProgressDownloadDataManager downloadDataManager;
    /**
     * Spinner shown while ProtectTitleAction runs; cleared by dismissProgressDialog from
     * DeleteCallback.
     */
    public ProgressDialog2 progressDialog;
    /**
     * Error dialog from DeleteCallback.onError; one still showing is dismissed before a new one
     * replaces it.
     */
    public AlertDialog alertDialog;

    /**
     * One holder type serves both row kinds: group rows fill the thumbnail, count and container
     * fields, and child rows fill rootView, topLine and selectedOverlay. Fields a row does not
     * look up stay null.
     */
    public class ViewHolder {
        public TextView titleText;
        public TextView dateText;
        public TextView channelText;
        public TextView deviceNameText;
        public ImageView markingIcon;
        public ImageView playedIcon;
        public ImageView protectionIcon;
        public ImageView creatorIcon;
        public RelativeLayout groupContainer;
        public LinearLayout countLayout;
        public View groupCountContainer;
        public TextView countText;
        public ImageView thumbnail;
        public CheckBox checkBox;

        public View topLine;
        public View rootView;
        public View selectedOverlay;
    }

    /**
     * Forwards a click on a group's count area to the listener with the group cursor position
     * captured at bind time; nothing happens when no listener is set.
     */
    public class PositionClickListener implements View.OnClickListener {
        public final int position;

        public PositionClickListener(final int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            if (RecordedTitleAdapter2.this.listener != null) {
                RecordedTitleAdapter2.this.listener.onPositionChanged(position);
            }
        }
    }

    /**
     * The group cursor starts as null, so the base adapter reports no groups until a group cursor
     * is set on it.
     */
    public RecordedTitleAdapter2(FragmentActivity activity) {
        super(
                activity,
                null,
                R.layout.recorded_title_group_item,
                RecordingColumns.PROJECTION,
                null,
                R.layout.recorded_title_child_item,
                RecordingColumns.PROJECTION,
                null);

        this.activity = activity;
        this.context = activity;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupPositions.clear();

        // The application context must be the TvSideView application, or the cast throws.
        TvSideView tvsideview = (TvSideView) activity.getApplicationContext();
        recordingManager = tvsideview.getRecordingFacade();
        this.devices = DeviceRecordUtil.getRecordsForCategory(activity.getApplicationContext(), DeviceRecordUtil.FuntionCategory.RECORDING_TITLE);
    }

    public static String getClassTag() {
        return classTag;
    }

    public Map<String, Integer> getGroupPositions() {
        return groupPositions;
    }

    /**
     * Returns the title_group value of the group row, or null when the base adapter has no cursor
     * for that position.
     */
    public String getGroupTitle(int groupPosition) {
        String result = null;

        Cursor cursor = getGroup(groupPosition);
        if (cursor != null) {
            result = cursor.getString(cursor.getColumnIndex("title_group"));
        }

        return result;
    }

    /**
     * Dispatches to getGroupItem or getChildItem, ignoring childPosition for groups. Either may
     * return null when the facade has no content info for the row.
     */
    public RecordedContentWrapper getItem(boolean isGroup, int groupPosition, int childPosition) {
        RecordedContentWrapper result = null;

        if (isGroup) {
            result = getGroupItem(groupPosition);
        } else {
            result = getChildItem(groupPosition, childPosition);
        }
        return result;
    }

    public final RecordedContentWrapper getChildItem(int groupPosition, int childPosition) {
        Cursor cursor = getChild(groupPosition, childPosition);
        return createItem(cursor);
    }

    public final RecordedContentWrapper getGroupItem(int groupPosition) {
        Cursor cursor = getGroup(groupPosition);
        return createItem(cursor);
    }

    /**
     * Adds up the transfer data size of every selected item. Each selected item must therefore
     * carry transfer data, which startPlayback attaches before selecting. onTransferReady uses
     * this sum so its free-space check also counts titles already queued.
     */
    public long getSelectedSize() {
        long totalSize = 0;
        for (RecordedContentWrapper item : getSelectedItems()) {
            totalSize += item.getTransferData().getSize();
        }
        return totalSize;
    }

    public void setGroupingEnabled(boolean groupingEnabled) {
        this.groupingEnabled = groupingEnabled;
    }

    /**
     * True only for a group with a non-empty list; the items' own selected flags are not checked
     * here.
     */
    public final boolean hasSelection(final String groupTitle) {
        boolean result = false;

        List<RecordedContentWrapper> list = this.selectionsByGroup.get(groupTitle);
        if (list != null && list.size() != 0) {
            result = true;
        }

        return result;
    }

    /**
     * Only a dialog that is still showing is dismissed and the field cleared; a dialog that has
     * already closed stays referenced.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Requires remote recording or remote play registration and a connected network; returns false
     * when there is no activity.
     */
    public final boolean isNetworkPlayable(DeviceRecord record) {
        if (activity == null) return false;
        return (record.isRemoteRecRegistered() || record.isRemotePlayRegistered()) && NetworkUtil.isConnected(this.activity);
    }

    public boolean hasGroupPosition(String groupTitle) {
        return this.groupPositions.containsKey(groupTitle);
    }

    /**
     * A device counts as available when the connection manager knows its UUID or when
     * isNetworkPlayable accepts it.
     */
    public final boolean isDeviceAvailable(DeviceRecord device) {
        return this.connectionManager.isRegisteredUuid(device.getUuid()) || isNetworkPlayable(device);
    }

    /**
     * Items match only with equal content type and local path, and then by recording id for scalar
     * content or by image URL for xsrs content. Any other content type never matches, not even
     * itself. Example: two scalar wrappers with the same path and ids 12 and 12 match, with ids 12
     * and 13 they do not. left's path and image URL must be non-null, since equals is called on
     * them.
     */
    public final boolean isSameItem(RecordedContentWrapper left, RecordedContentWrapper right) {
        if (left.getContentType() != right.getContentType() ||
                !left.getLocalPath().equals(right.getLocalPath())) {
            return false;
        }

        switch (left.getContentType()) {
            case scalar:
                return left.getRecordingId() == right.getRecordingId();

            case xsrs:
                return left.getImageUrl().equals(right.getImageUrl());

            default:
        }

        return false;
    }

    /**
     * Marks newItem selected and replaces any equal entry in the group's list, so binding the same
     * row again keeps one entry. The new wrapper takes over the removed entry's transfer data.
     */
    public final void addSelection(String groupTitle, RecordedContentWrapper newItem) {
        newItem.setSelected(true);
        List<RecordedContentWrapper> list = this.selectionsByGroup.get(groupTitle);
        if (list != null) {
            // 同一性を保持するトランスファを使い回す
            for (RecordedContentWrapper wrapper : list) {
                if (isSameItem(wrapper, newItem)) {
                    newItem.setTransferData(wrapper.getTransferData());
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator is never advanced after the list has changed.
                    list.remove(wrapper);
                    break;
                }
            }
        } else {
            list = new ArrayList<>();
        }

        list.add(newItem);
        // For a newly created list this put is what stores it; for an existing list it stores the
        // same instance again.
        this.selectionsByGroup.put(groupTitle, list);
    }

    /**
     * Registers the manager only when it is not yet initialized, so a manager that is already
     * registered is not registered twice. The argument must be non-null.
     */
    public void setDownloadDataManager(ProgressDownloadDataManager downloadDataManager) {
        this.downloadDataManager = downloadDataManager;
        if (!downloadDataManager.isInitialized()) {
            this.downloadDataManager.register();
        }
    }

    /**
     * Unregisters only an initialized manager, then drops the reference in every case.
     */
    public void releaseDownloadManager() {
        if (this.downloadDataManager != null && this.downloadDataManager.isInitialized()) {
            this.downloadDataManager.unregister();
        }
        this.downloadDataManager = null;
    }

    /**
     * Clears the item's selected flag first, even when no matching entry exists. It removes the
     * first entry equal by isSameItem and drops the group key once the list is empty, so
     * hasSelection turns false.
     */
    public final void removeSelection(String groupTitle, RecordedContentWrapper item) {
        item.setSelected(false);
        List<RecordedContentWrapper> list = this.selectionsByGroup.get(groupTitle);
        if (list != null && list.size() != 0) {
            for (RecordedContentWrapper w : list) {
                if (isSameItem(w, item)) {
                    list.remove(w);
                    break;
                }
            }

            if (list.size() == 0) {
                this.selectionsByGroup.remove(groupTitle);
            } else {
                this.selectionsByGroup.put(groupTitle, list);
            }
        }
    }

    public void removeGroupPosition(String groupTitle) {
        this.groupPositions.remove(groupTitle);
    }

    public void clearGroupPositions() {
        this.groupPositions.clear();
    }

    /**
     * The recorded positions decide the open or closed folder thumbnail in bindGroupSummary.
     */
    public void setGroupPosition(String groupTitle, int groupPosition) {
        this.groupPositions.put(groupTitle, groupPosition);
    }

    /**
     * A true isChecked clears the group's whole selection. A false one in delete mode (100)
     * selects every eligible child through applySelection. In any other mode it only notifies. A
     * position without a group cursor also only notifies.
     */
    public void onGroupChecked(int groupPosition, boolean isChecked) {
        final String path = getGroupTitle(groupPosition);
        if (path == null) {
            notifyListener();
            return;
        }

        if (isChecked) {
            selectionsByGroup.remove(path);
            notifyListener();
        } else {
            // 100: 削除
            if (this.pendingAction == 100) {
                // getChildItems runs a fresh child query, so applySelection receives new wrapper
                // objects, marks them selected and stores them as the group's list.
                List<RecordedContentWrapper> childItems = getChildItems(groupPosition);
                applySelection(path, childItems);
            } else {
                notifyListener();
            }
        }
    }

    /**
     * A true isChecked removes the matching selection. A false one vets the item and then starts
     * the pending action's sequence, whose callbacks add it later. Each early exit still calls
     * notifyListener so the listener can refresh the checkboxes.
     */
    public void onItemChecked(final String groupTitle, final RecordedContentWrapper item,
                              final boolean isChecked) {

        if (isChecked) {
            if (item != null) {
                removeSelection(groupTitle, item);
            }
            notifyListener();
        } else {
            // An item already held as selected, or a null item, ends the handling with only a
            // notification.
            final RecordedContentWrapper temp = findSelection(groupTitle, item);
            if ((temp != null && temp.isSelected()) || item == null) {
                notifyListener();
                return;
            }

            // 再生不可能なコンテンツ、転送不可能なコンテンツへの対処
            if (item.isPlayable()) {
                // An item whose isPlayable() returns true is refused with a toast before any
                // device lookup.
                ToastUtil.showToast(this.context,
                        this.context.getString(R.string.IDMR_TEXT_CANNOT_TRANSFER_METADATA_ONLY),
                        Toast.LENGTH_LONG);
                notifyListener();
                return;
            }

            // 転送中のコンテンツは選択できない
            DeviceRecord device = findDeviceRecord(item.getLocalPath());
            // The device is looked up with the item's local path value. A null result stops here
            // with only a notification.
            if (device == null) {
                notifyListener();
                return;
            }
            // Any recorded status blocks selection here. bindXsrsItem and applySelection, by
            // contrast, only treat Pending and Running as in progress.
            DownloadStatus status = getDownloadStatus(device, item.getImageUrl());
            if (status != null) {
                // 転送中エラーを出して終了
                ToastUtil.showToast(this.context,
                        this.context.getString(R.string.IDMR_TEXT_ALREADY_IN_PREPARATION_STATUS),
                        Toast.LENGTH_LONG);
                notifyListener();
                return;
            }

            // 101: 転送, 100: 削除
            if (this.pendingAction == 101) {

                // Asks TelvaLinUtil whether this path can be transferred, given the item's
                // availability and favorite flags; CAN_NOT_TRANSFER ends with a toast.
                final TelvaLinUtil.TelvaLinType type = TelvaLinUtil.getTransferTypeForId(
                        this.context, item.getLocalPath(),
                        item.isAvailable(), item.isFavorite());
                if (type == TelvaLinUtil.TelvaLinType.CAN_NOT_TRANSFER) {
                    ToastUtil.showToast(this.context,
                            this.context.getString(R.string.IDMS_TEXT_CANNOT_TRANSFER_LOC_UNST),
                            Toast.LENGTH_LONG);
                    notifyListener();
                    return;
                }

                // startPlayback adds the item only after the transfer sequence reports ready and
                // there is enough free storage.
                startPlayback(groupTitle, item);
            } else if (this.pendingAction == 100) {
                // Delete mode either asks for confirmation on a locked title or connects to the
                // device first, as startDelete shows. Any other pendingAction value leaves the
                // item unselected and does not notify.
                startDelete(groupTitle, item);
            }
        }
    }

    /**
     * Returns null when AppPackageUtil.isBelowThreshold() is true or no download manager is set.
     * Otherwise the manager's progress data for the device UUID and a key built from the URI is
     * looked up, and its status is returned, or null when there is none.
     */
    public final DownloadStatus getDownloadStatus(final DeviceRecord device, final String uri) {
        if (com.draratro.tvsideview.common.util.AppPackageUtil.isBelowThreshold() || this.downloadDataManager == null) {
            return null;
        }

        String key;
        // Devices for which DeviceRecordUtils.isNasne is true key their progress data by
        // DidlUtils.buildPvrUrl; all others use DidlUtils.parseVideoIdentifier on the same URI.
        if (DeviceRecordUtils.isNasne(device)) {
            key = DidlUtils.buildPvrUrl(uri);
        } else {
            key = DidlUtils.parseVideoIdentifier(uri);
        }
        final ProgressData data = this.downloadDataManager.findProgressData(
                device.getUuid(), key);

        if (data != null) {
            return data.getStatus();
        }

        return null;
    }

    public void setChildCursorProvider(RecordingQuery provider) {
        this.childCursorProvider = provider;
    }

    /**
     * Enters selection mode: binding shows checkboxes, and pendingAction chooses what
     * onItemChecked and onGroupChecked do.
     */
    public void setSelectionListener(SelectionListener listener, int pendingAction) {
        this.listener = listener;
        this.selectionMode = true;
        this.pendingAction = pendingAction;
    }

    /**
     * Leaves selection mode and drops every selection. Callbacks of sequences already started can
     * still call addSelection afterwards, and notifyListener then finds no listener.
     */
    public void reset() {
        this.listener = null;
        this.selectionMode = false;
        this.pendingAction = -1;
        this.selectionsByGroup.clear();
    }

    public final void notifyListener() {
        if (this.listener != null) {
            this.listener.onChanged();
        }
    }

    /**
     * Called by the base class for each expanded group and by getChildItems. It passes the group's
     * title_group to the shared provider through appendGroupArg and then runs the provider's query
     * with the adapter's context.
     */
    @Override
    public Cursor getChildrenCursor(Cursor groupCursor) {
        String groupKey = groupCursor.getString(groupCursor.getColumnIndex("title_group"));
        childCursorProvider.appendGroupArg(groupKey);
        return childCursorProvider.queryCursor(context);
    }

    /**
     * Builds wrappers for every child row, skipping rows the facade cannot resolve.
     */
    public final List<RecordedContentWrapper> getChildItems(final int groupPosition) {
        final List<RecordedContentWrapper> result = new ArrayList<>();

        final Cursor childCursor = getChildrenCursor(getGroup(groupPosition));
        if (childCursor != null) {
            while (childCursor.moveToNext()) {
                RecordedContentWrapper item = createItem(childCursor);
                if (item != null) {
                    result.add(item);
                }
            }
            // This cursor is never handed to the base adapter, so it is closed here once all rows
            // are read.
            childCursor.close();
        }
        return result;
    }

    /**
     * Returns the stored wrapper equal to the target by isSameItem, or null for a null argument,
     * an unknown or empty group, or no match.
     */
    public final RecordedContentWrapper findSelection(String groupTitle, RecordedContentWrapper targetItem) {
        if (groupTitle == null || targetItem == null) {
            return null;
        }

        List<RecordedContentWrapper> list = this.selectionsByGroup.get(groupTitle);
        if (list == null || list.size() == 0) {
            return null;
        }

        for (RecordedContentWrapper item : list) {
            if (isSameItem(item, targetItem)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Counts only entries whose selected flag is set, across all groups, with the same filter as
     * getSelectedItems.
     */
    public int getSelectedCount() {
        int result = 0;

        for (final String key : this.selectionsByGroup.keySet()) {
            final List<RecordedContentWrapper> list = this.selectionsByGroup.get(key);
            if (list == null || list.size() == 0) {
                continue;
            }

            for (final RecordedContentWrapper item : list) {
                if (item.isSelected()) {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * Groups come out in ConcurrentHashMap key iteration order, which is not the order of
     * selection.
     */
    public List<RecordedContentWrapper> getSelectedItems() {
        List<RecordedContentWrapper> result = new ArrayList<RecordedContentWrapper>();

        for (final String key : this.selectionsByGroup.keySet()) {
            List<RecordedContentWrapper> list = this.selectionsByGroup.get(key);
            if (list == null || list.size() == 0) {
                continue;
            }

            for (final RecordedContentWrapper item : list) {
                if (item.isSelected()) {
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * Inflates without a parent and stores the new holder in the view tag, which bindGroupHolder
     * reads back. The holder is also kept in groupHolder.
     */
    @Override
    public View newGroupView(Context context, Cursor cursor, final boolean isExpanded,
                             final ViewGroup parent) {
        final View convertView = this.inflater.inflate(R.layout.recorded_title_group_item, null);

        this.groupHolder = new ViewHolder();
        this.groupHolder.titleText = (TextView) convertView
                .findViewById(R.id.recordedTitleListItemTitle);
        this.groupHolder.dateText = (TextView) convertView
                .findViewById(R.id.recordedTitleListItemDate);
        this.groupHolder.channelText = (TextView) convertView
                .findViewById(R.id.recordedTitleListItemChannel);
        this.groupHolder.deviceNameText = (TextView) convertView
                .findViewById(R.id.recordedTitleListItemDeviceName);

        this.groupHolder.markingIcon = (ImageView) convertView
                .findViewById(R.id.recordedTitleListItemMarkingIcon);
        this.groupHolder.checkBox = (CheckBox) convertView
                .findViewById(R.id.recordedTitleListItemCheckBox);
        this.groupHolder.playedIcon = (ImageView) convertView
                .findViewById(R.id.recordedTitleListItemPlayIcon);
        this.groupHolder.creatorIcon = (ImageView) convertView
                .findViewById(R.id.recordedTitleListItemCreatorIcon);
        this.groupHolder.protectionIcon = (ImageView) convertView
                .findViewById(R.id.recordedTitleListItemProtectIcon);

        this.groupHolder.groupContainer = (RelativeLayout) convertView
                .findViewById(R.id.recording_title_group_and_top_line_and_layout);
        this.groupHolder.countLayout = (LinearLayout) convertView
                .findViewById(R.id.recordedTitleListItemCountLayout);
        this.groupHolder.countText = (TextView) convertView
                .findViewById(R.id.recordedTitleListItemCountBadge);
        this.groupHolder.thumbnail = (ImageView) convertView.findViewById(R.id.recording_title_expand_image);
        this.groupHolder.groupCountContainer = convertView.findViewById(R.id.recording_title_count_bg_area);

        convertView.setTag(this.groupHolder);
        return convertView;
    }

    /**
     * Same pattern for children. The child holder looks up the line, root and overlay views but no
     * thumbnail or count views.
     */
    @Override
    public View newChildView(Context context, Cursor cursor, boolean isLastChild,
                             ViewGroup parent) {

        final View convertView = this.inflater.inflate(R.layout.recorded_title_child_item, null);

        this.childHolder = new ViewHolder();
        this.childHolder.rootView = convertView.findViewById(R.id.recording_title_child_root_layout);
        this.childHolder.topLine = convertView.findViewById(R.id.recording_title_child_top_line);
        this.childHolder.selectedOverlay = convertView.findViewById(R.id.recording_title_child_item_layout);
        this.childHolder.titleText = (TextView) convertView
                .findViewById(R.id.recordedTitleListItemTitle);
        this.childHolder.dateText = (TextView) convertView
                .findViewById(R.id.recordedTitleListItemDate);
        this.childHolder.channelText = (TextView) convertView
                .findViewById(R.id.recordedTitleListItemChannel);
        this.childHolder.deviceNameText = (TextView) convertView
                .findViewById(R.id.recordedTitleListItemDeviceName);

        this.childHolder.markingIcon = (ImageView) convertView
                .findViewById(R.id.recordedTitleListItemMarkingIcon);
        this.childHolder.checkBox = (CheckBox) convertView.findViewById(R.id.recordedTitleListItemCheckBox);
        this.childHolder.playedIcon = (ImageView) convertView
                .findViewById(R.id.recordedTitleListItemPlayIcon);
        this.childHolder.creatorIcon = (ImageView) convertView
                .findViewById(R.id.recordedTitleListItemCreatorIcon);
        this.childHolder.protectionIcon = (ImageView) convertView
                .findViewById(R.id.recordedTitleListItemProtectIcon);

        convertView.setTag(this.childHolder);
        return convertView;
    }

    /**
     * isExpanded is not passed on; the folder thumbnail follows groupPositions instead.
     */
    @Override
    public void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        bindGroupHolder(view, cursor);
    }

    @Override
    public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        bindChildHolder(view, cursor, isLastChild);
    }

    /**
     * Chooses between the summary layout and a single-title layout for the group row, then fills
     * it.
     */
    public final View bindGroupHolder(View convertView, Cursor cursor) {
        this.groupHolder = (ViewHolder) convertView.getTag();

        // The connection manager is fetched here on the first bind and reused afterwards;
        // isDeviceAvailable depends on it.
        if (this.connectionManager == null) {
            TvSideView tvSideView = (TvSideView) this.context.getApplicationContext();
            this.connectionManager = tvSideView.getDeviceConnectionManager();
        }

        // groupingEnabledがfalseの場合はcountを1とする
        int count = 1;
        if (groupingEnabled) {
            // Example: with grouping on, a group of 3 titles reads count 3 and shows the summary
            // with badge "3". With grouping off, count stays 1 and the group's row is bound as a
            // single title.
            count = cursor.getInt(cursor.getColumnIndex("COUNT(title_group)"));
        }
        if (count > 1) {
            this.groupHolder.groupCountContainer.setVisibility(View.VISIBLE);
            this.groupHolder.groupContainer.setVisibility(View.GONE);
            this.groupHolder.countLayout.setVisibility(View.VISIBLE);
            bindGroupSummary(groupHolder, cursor, count);
        } else {
            this.groupHolder.groupCountContainer.setVisibility(View.GONE);
            this.groupHolder.groupContainer.setVisibility(View.VISIBLE);
            this.groupHolder.countLayout.setVisibility(View.GONE);

            // A single-title row resolves its device by the row's uuid. Without a device the view
            // is returned without binding any text or icon.
            DeviceRecord device = findDeviceRecord(cursor.getString(cursor.getColumnIndex("uuid")));
            if (device == null) {
                return convertView;
            }

            // DEDICATED_XSRS devices get the xsrs binding; every other client type gets the scalar
            // binding.
            switch (device.getClientType()) {
                case DEDICATED_XSRS:
                    bindXsrsItem(this.groupHolder, cursor, device);
                    break;

                default:
                    bindScalarItem(this.groupHolder, cursor, device);
                    break;
            }
        }

        convertView.setFocusable(false);
        return convertView;
    }

    /**
     * Binds a child row: sets its separator and overlay by position, then fills it as an xsrs or
     * scalar item through its device.
     */
    public final View bindChildHolder(View convertView, Cursor cursor, final boolean isLastchild) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        this.childHolder = holder;

        this.childHolder.rootView.setVisibility(View.VISIBLE);

        // getPosition() is the position within this group's child cursor, so only the first child
        // shows the top line.
        if (cursor.getPosition() == 0) {
            this.childHolder.topLine.setVisibility(View.VISIBLE);
        } else {
            this.childHolder.topLine.setVisibility(View.GONE);
        }

        // The selectedOverlay view is shown only for the group's last child.
        if (isLastchild) {
            this.childHolder.selectedOverlay.setVisibility(View.VISIBLE);
        } else {
            this.childHolder.selectedOverlay.setVisibility(View.GONE);
        }

        // As for group rows, a child whose device cannot be found is returned without binding its
        // texts or icons.
        DeviceRecord device = findDeviceRecord(cursor.getString(cursor.getColumnIndex("uuid")));
        if (device == null) {
            return convertView;
        }

        switch (device.getClientType()) {
            case DEDICATED_XSRS:
                bindXsrsItem(this.childHolder, cursor, device);
                break;

            default:
                bindScalarItem(this.childHolder, cursor, device);
                break;
        }

        convertView.setFocusable(false);

        return convertView;
    }

    /**
     * All eight text and icon views are dimmed or undimmed together, depending on whether the
     * row's own device is currently available.
     */
    public final void applyHolderVisibility(ViewHolder holder, DeviceRecord device) {

        if (isDeviceAvailable(device)) {
            ViewAlphaUtil.undimView(holder.titleText);
            ViewAlphaUtil.undimView(holder.dateText);
            ViewAlphaUtil.undimView(holder.channelText);
            ViewAlphaUtil.undimView(holder.deviceNameText);

            ViewAlphaUtil.undimView(holder.markingIcon);
            ViewAlphaUtil.undimView(holder.playedIcon);
            ViewAlphaUtil.undimView(holder.creatorIcon);
            ViewAlphaUtil.undimView(holder.protectionIcon);
        } else {
            ViewAlphaUtil.dimView(holder.titleText);
            ViewAlphaUtil.dimView(holder.dateText);
            ViewAlphaUtil.dimView(holder.channelText);
            ViewAlphaUtil.dimView(holder.deviceNameText);

            ViewAlphaUtil.dimView(holder.markingIcon);
            ViewAlphaUtil.dimView(holder.playedIcon);
            ViewAlphaUtil.dimView(holder.creatorIcon);
            ViewAlphaUtil.dimView(holder.protectionIcon);
        }
    }

    /**
     * A summary row is checked against every device in the list read by the constructor, not
     * against a row device. One available device is enough to undim its five views; only when none
     * is available are they dimmed.
     */
    public final void updateGroupVisibility(ViewHolder groupHolder) {
        // いずれかの端末が利用可能ならdimを解除する。
        for (DeviceRecord device : this.devices) {
            if (isDeviceAvailable(device)) {
                ViewAlphaUtil.undimView(groupHolder.titleText);
                ViewAlphaUtil.undimView(groupHolder.dateText);
                ViewAlphaUtil.undimView(groupHolder.playedIcon);
                ViewAlphaUtil.undimView(groupHolder.thumbnail);
                ViewAlphaUtil.undimView(groupHolder.countText);
                return;
            }
        }
        ViewAlphaUtil.dimView(groupHolder.titleText);
        ViewAlphaUtil.dimView(groupHolder.dateText);
        ViewAlphaUtil.dimView(groupHolder.playedIcon);
        ViewAlphaUtil.dimView(groupHolder.thumbnail);
        ViewAlphaUtil.dimView(groupHolder.countText);
    }

    /**
     * An IllegalArgumentException from getRecord is swallowed and yields null, so each caller must
     * handle null.
     */
    public final DeviceRecord findDeviceRecord(String uuid) {
        DeviceRecord device = null;
        try {
            TvSideView tvSideView = (TvSideView) this.context.getApplicationContext();
            device = tvSideView.getRemoteClientManager().getRecord(uuid);
        } catch (IllegalArgumentException e) {
            // 途中で削除された可能性があるので、Nullチェックは呼び元でする。
        }
        return device;
    }

    /**
     * Wraps the facade's RecContentInfo for the row's uuid and _id. It returns null when the
     * facade has none, and callers then skip the row or stop binding.
     */
    public final RecordedContentWrapper createItem(Cursor cursor) {
        final String deviceId = cursor.getString(cursor.getColumnIndex("uuid"));
        final int recordingId = cursor.getInt(cursor.getColumnIndex("_id"));

        final RecContentInfo info = recordingManager.findContentInfo(
                deviceId, recordingId);

        if (info == null) return null;

        return new RecordedContentWrapper(info);
    }

    public final void bindGroupSummary(ViewHolder holder, Cursor cursor, int count) {
        // title_group is the key used for selections and groupPositions; title_name_group is only
        // the displayed title.
        final String groupTitle = cursor.getString(cursor.getColumnIndex("title_group"));
        final String bestTitle = cursor.getString(cursor.getColumnIndex("title_name_group"));
        holder.titleText.setText(bestTitle);

        // The oldest and latest start times are formatted with weekday. Identical strings collapse
        // to one, and different ones show as "oldest - latest". If either formats to null, the
        // date view is still shown with empty text.
        final String latestDate = cursor.getString(cursor.getColumnIndex("MAX(starttime)"));
        final String oldestDate = cursor.getString(cursor.getColumnIndex("MIN(starttime)"));

        final StringBuilder buf = new StringBuilder();

        final DateTimeHelper latest = new DateTimeHelper(
                context, RecordedTitleUtil.parseDate(latestDate));

        final DateTimeHelper oldest = new DateTimeHelper(
                context, RecordedTitleUtil.parseDate(oldestDate));

        final String latestStr = latest.formatWithWeekday(true);
        final String oldestStr = oldest.formatWithWeekday(true);

        if (latestStr != null && oldestStr != null) {
            if (latestStr.equals(oldestStr)) {
                buf.append(latestStr);
            } else {
                buf.append(oldestStr).append(" - ").append(latestStr);
            }
        }

        holder.dateText.setVisibility(View.VISIBLE);
        holder.dateText.setText(buf.toString());
        holder.countText.setText(Integer.toString(count));

        // グループの再生状態アイコン
        final int alreadyPlayedTrueCount = cursor
                .getInt(cursor
                        .getColumnIndex("SUM(CASE WHEN alreadyplayed='1' THEN 1 ELSE 0 END)"));

        final int alreadyPlayedFalseCount = cursor
                .getInt(cursor
                        .getColumnIndex("SUM(CASE WHEN alreadyplayed='2' THEN 1 ELSE 0 END)"));

        // Watched takes precedence: any child with alreadyplayed '1' shows the watched icon,
        // otherwise any with '2' shows unwatched, otherwise the icon is hidden but keeps its
        // space. Example: 1 watched and 4 unwatched children give the watched icon.
        if (alreadyPlayedTrueCount > 0) {
            holder.playedIcon.setVisibility(View.VISIBLE);
            holder.playedIcon.setImageResource(R.drawable.recording_thumb_icon_watched);
            holder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_TITLESENSEI_RECLIST_ALREADYPLAYED_OFF_SELFVIEW));
        } else if (alreadyPlayedFalseCount > 0) {
            holder.playedIcon.setVisibility(View.VISIBLE);
            holder.playedIcon.setImageResource(R.drawable.recording_thumb_playicon_unwatched);
            holder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_TITLESENSEI_RECLIST_ALREADYPLAYED_ON_SELFVIEW));
        } else {
            holder.playedIcon.setVisibility(View.INVISIBLE);
        }

        // Creator and protection icons are removed from the layout for summary rows.
        holder.creatorIcon.setVisibility(View.GONE);
        holder.protectionIcon.setVisibility(View.GONE);

        // The click listener is cleared first, so a recycled row never keeps one from an earlier
        // bind. It is set again only in selection mode with an action other than 101.
        holder.countLayout.setOnClickListener(null);
        holder.countLayout.setClickable(false);

        if (!this.selectionMode) {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setFocusable(false);
            // In transfer mode the group checkbox is hidden but keeps its space; whole-group
            // selection is done by onGroupChecked only for action 100.
            if (this.pendingAction == 101) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (hasSelection(groupTitle)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                // The position is the group cursor's row, which PositionClickListener reports
                // through onPositionChanged.
                holder.countLayout.setOnClickListener(new PositionClickListener(cursor.getPosition()));
            }
        }

        // サムネイル画像設定
        if (hasGroupPosition(groupTitle)) {
            // The folder image is open when the group title is in groupPositions and closed
            // otherwise, with separate drawables for selection mode.
            if (this.selectionMode) {
                holder.thumbnail.setImageDrawable(activity.getResources().getDrawable(R.drawable.recording_select_folder_open));
            } else {
                BitmapUtil.setImageResource(holder.thumbnail,
                        R.drawable.recording_title_thumb_explorer_selected_s);
            }
        } else {
            if (this.selectionMode) {
                holder.thumbnail.setImageDrawable(activity.getResources().getDrawable(R.drawable.recording_select_folder_close));
            } else {
                BitmapUtil.setImageResource(holder.thumbnail,
                        R.drawable.recording_title_thumb_explorer_close_s);
            }
        }

        holder.markingIcon.setVisibility(View.INVISIBLE);

        // Dimming of the summary depends on every known device, not on any single row's device.
        updateGroupVisibility(holder);
    }

    /**
     * Fills an xsrs row: text fields and marking icon first, then selection state, transfer status
     * and icons, then dimming by the device's availability.
     */
    public final void bindXsrsItem(ViewHolder holder, Cursor cursor, DeviceRecord device) {

        holder.titleText.setText(
                cursor.getString(cursor.getColumnIndex("title")));

        holder.dateText.setText(
                RecordedTitleUtil.formatCursorDateAndDuration(context, cursor));

        holder.channelText.setText(cursor.getString(cursor.getColumnIndex("channelname")));
        ChannelNameDescriptions.setChannelContentDescription(context, holder.channelText, cursor.getString(cursor.getColumnIndex("channelname")));

        holder.deviceNameText.setText(device.getClientAliasName());

        // A marking icon resource id of 0 leaves the icon invisible.
        int iconResid = MarkingIdValues.getMarkIconResId(
                cursor.getString(cursor.getColumnIndex("marking_id"))
        );
        holder.markingIcon.setImageResource(iconResid);
        int labelResid = MarkingIdValues.getMarkLabelResId(
                cursor.getString(cursor.getColumnIndex("marking_id"))
        );
        holder.markingIcon.setContentDescription(context.getString(labelResid));
        holder.markingIcon.setVisibility(iconResid != 0 ? View.VISIBLE : View.INVISIBLE);

        // The row's wrapper is needed for selection and transfer status. When the facade cannot
        // resolve it, binding stops here and the remaining icon and dimming steps are skipped.
        final RecordedContentWrapper item = createItem(cursor);
        if (item == null) return;
        if (!selectionMode) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            // Reconciles this bind's fresh wrapper with selectionsByGroup. When a matching entry
            // exists, addSelection swaps the fresh wrapper in and carries over its transfer data,
            // so the checkbox and later actions use the wrapper from this bind.
            String groupTitle = cursor.getString(cursor.getColumnIndex("title_group"));
            RecordedContentWrapper temp = findSelection(groupTitle, item);
            if (temp == null) {
                item.setSelected(false);
            } else {
                addSelection(groupTitle, item);
            }

            // 選択状態の反映
            holder.checkBox.setFocusable(false);
            holder.checkBox.setChecked(item.isSelected());
            if (this.pendingAction == 101) {
                // In transfer mode the checkbox shows only for devices
                // TelvaLinUtil.canTransfer accepts; in delete mode it always shows.
                if (TelvaLinUtil.canTransfer(device)) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        // 転送中かどうかの判定結果
        DownloadStatus status = getDownloadStatus(device, item.getImageUrl());
        // Only Pending and Running count as in progress and are stored on the item. Any other
        // status is turned into null, so the row falls back to the played-state icon.
        if (status != null) {
            switch (status) {
                case Pending:
                case Running:
                    // 転送中の状態を保持する
                    item.setDownloadStatus(status);
                    break;
                default:
                    status = null;
                    break;
            }
        }
        // Icon precedence: recording_flag 1 first, then a transfer in progress, then the
        // alreadyplayed value (1 watched, 2 unwatched, 0 or other hidden).
        if (cursor.getInt(cursor.getColumnIndex("recording_flag")) == 1) {
            // 録画保留中アイコン
            holder.playedIcon.setVisibility(View.VISIBLE);
            holder.playedIcon.setImageResource(R.drawable.recording_thumb_playicon_recordingpending);
            holder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_SCHEDULE_PENDING_SELFVIEW));
        } else if (status != null) {
            // 転送中アイコン
            holder.playedIcon.setVisibility(View.VISIBLE);
            if (status == DownloadStatus.Pending) {
                holder.playedIcon.setImageResource(R.drawable.recording_thumb_playicon_unavailable);
                holder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_TRANSFER_PENDING_SELFVIEW));
            } else {
                holder.playedIcon.setImageResource(R.drawable.recording_thumb_playicon_transferring);
                holder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_TRANSFER_RUNNING_SELFVIEW));
            }
        } else {
            // 再生状態アイコン
            switch (cursor.getInt(cursor.getColumnIndex("alreadyplayed"))) {
                case 1:
                    holder.playedIcon.setVisibility(View.VISIBLE);
                    holder.playedIcon.setImageResource(R.drawable.recording_thumb_icon_watched);
                    holder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_TITLESENSEI_RECLIST_ALREADYPLAYED_OFF_SELFVIEW));
                    break;

                case 2:
                    holder.playedIcon.setVisibility(View.VISIBLE);
                    holder.playedIcon.setImageResource(R.drawable.recording_thumb_playicon_unwatched);
                    holder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_TITLESENSEI_RECLIST_ALREADYPLAYED_ON_SELFVIEW));
                    break;

                case 0:
                default:
                    holder.playedIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // 作成者アイコン
        if (cursor.getString(cursor.getColumnIndex("creator_id")).equals("1100")) {
            // The created icon is shown only when creator_id equals "1100"; any other value hides
            // it. The column must be non-null, since equals is called on it.
            holder.creatorIcon.setVisibility(View.VISIBLE);
            holder.creatorIcon.setImageResource(R.drawable.recording_thumb_icon_created);
            holder.creatorIcon.setContentDescription(context.getString(R.string.IDMR_BODY_ATTACHED_PENCIL_SELFVIEW));
        } else {
            holder.creatorIcon.setVisibility(View.INVISIBLE);
        }

        // ロックアイコン
        if (cursor.getInt(cursor.getColumnIndex("protection")) == 1) {
            // protection 1 shows the lock icon; any other value hides it, keeping its space.
            holder.protectionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.protectionIcon.setVisibility(View.INVISIBLE);
        }

        applyHolderVisibility(holder, device);
    }

    /**
     * Fills a scalar row in the same layout as an xsrs row, but without transfer status and with
     * the creator icon always hidden.
     */
    public final void bindScalarItem(ViewHolder viewHolder, Cursor cursor, DeviceRecord device) {

        viewHolder.titleText.setText(
                cursor.getString(cursor.getColumnIndex("title"))
        );

        viewHolder.dateText.setText(
                RecordedTitleUtil.formatCursorDateAndDuration(context, cursor));

        viewHolder.channelText.setText(cursor.getString(cursor.getColumnIndex("channelname")));
        ChannelNameDescriptions.setChannelContentDescription(context, viewHolder.channelText, cursor.getString(cursor.getColumnIndex("channelname")));

        viewHolder.deviceNameText.setText(device.getClientAliasName());

        int imageIdentifier = MarkingIdValues.getMarkIconResId(
                cursor.getString(cursor.getColumnIndex("marking_id"))
        );
        viewHolder.markingIcon.setImageResource(imageIdentifier);
        int labelResid = MarkingIdValues.getMarkLabelResId(
                cursor.getString(cursor.getColumnIndex("marking_id"))
        );
        viewHolder.markingIcon.setContentDescription(context.getString(labelResid));
        viewHolder.markingIcon.setVisibility(imageIdentifier != 0 ? View.VISIBLE : View.INVISIBLE);

        if (!this.selectionMode) {
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            String groupTitle = cursor.getString(cursor.getColumnIndex("title_group"));
            // Here the wrapper is only built in selection mode. An unresolvable row stops binding,
            // and its played, creator and lock icons and dimming are not updated.
            final RecordedContentWrapper item = createItem(cursor);
            if (item == null) return;
            final RecordedContentWrapper temp = findSelection(groupTitle, item);
            if (temp == null) {
                item.setSelected(false);
            } else {
                addSelection(groupTitle, item);
            }

            viewHolder.checkBox.setFocusable(false);
            viewHolder.checkBox.setChecked(item.isSelected());
            // In transfer mode scalar checkboxes stay invisible, whereas xsrs rows show them when
            // TelvaLinUtil.canTransfer allows.
            if (this.pendingAction == 101) {
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        // Same icon order as xsrs rows without the transfer step: recording_flag 1 first, then
        // alreadyplayed 1 or 2, otherwise hidden.
        if (cursor.getInt(cursor.getColumnIndex("recording_flag")) == 1) {
            // 録画保留中アイコン
            viewHolder.playedIcon.setVisibility(View.VISIBLE);
            viewHolder.playedIcon
                    .setImageResource(R.drawable.recording_thumb_playicon_recordingpending);
            viewHolder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_SCHEDULE_PENDING_SELFVIEW));
        } else {
            // 再生状態アイコン
            switch (cursor.getInt(cursor.getColumnIndex("alreadyplayed"))) {
                case 1:
                    viewHolder.playedIcon.setVisibility(View.VISIBLE);
                    viewHolder.playedIcon.setImageResource(R.drawable.recording_thumb_icon_watched);
                    viewHolder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_TITLESENSEI_RECLIST_ALREADYPLAYED_OFF_SELFVIEW));
                    break;
                case 2:
                    viewHolder.playedIcon.setVisibility(View.VISIBLE);
                    viewHolder.playedIcon
                            .setImageResource(R.drawable.recording_thumb_playicon_unwatched);
                    viewHolder.playedIcon.setContentDescription(context.getString(R.string.IDMR_BODY_TITLESENSEI_RECLIST_ALREADYPLAYED_ON_SELFVIEW));
                    break;
                case 0:
                default:
                    viewHolder.playedIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // 作成者アイコン
        viewHolder.creatorIcon.setVisibility(View.INVISIBLE);

        // ロックアイコン
        if (cursor.getInt(cursor.getColumnIndex("protection")) == 1) {
            viewHolder.protectionIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.protectionIcon.setVisibility(View.INVISIBLE);
        }

        applyHolderVisibility(viewHolder, device);
    }

    /**
     * A locked title is not connected to directly. The user is asked to confirm, and on OK
     * ProtectTitleAction.protectTitle runs, after which DeleteCallback selects it.
     */
    public final void startDelete(final String groupTitle, final RecordedContentWrapper item) {

        if (item.isLocked()) {
            showConfirmDialog(groupTitle, item, R.string.IDMS_TEXT_MSG_LOCKCANNOTDELETE);
            return;
        }

        // An unlocked title needs a device connection for the delete function. Only
        // DeviceInitResult.SUCCESS adds the selection; every other result and a cancel just
        // notify.
        DeviceConnectSequence.startByIdWithType(activity, item.getLocalPath(),
                ConnectUtil.FunctionType.FUNCTION_DELETE_REC_TITLE,
                new DeviceConnectSequence.ConnectSequenceCallback() {
                    @Override
                    public void onCancel() {
                        // キャンセルで終了
                        notifyListener();
                    }

                    @Override
                    public void onResult(DeviceInitResult result) {
                        if (result != DeviceInitResult.SUCCESS) {
                            notifyListener();
                            return;
                        }

                        addSelection(groupTitle, item);
                        notifyListener();
                    }
                });
    }

    /**
     * Used by both the delete path (locked title) and the transfer path (unlock needed), each with
     * its own message. NO and cancel notify without selecting, and the neutral button does
     * nothing.
     */
    public final void showConfirmDialog(final String groupTitle, final RecordedContentWrapper item,
                                        final int message) {

        MessageDialogFragment.showWithPositiveNegative(
                this.activity,
                message,
                R.string.IDMR_TEXT_BUTTON_OK, R.string.IDMR_TEXT_BUTTON_NO,
                new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onPositive() {
                        // The spinner stays up until DeleteCallback dismisses it in onSuccess,
                        // onError or onCancel2.
                        showProgressDialog(R.string.IDMR_BODY_WAITING_MESSAGE);
                        ProtectTitleAction.protectTitle(
                                activity, item,
                                new DeleteCallback(activity, groupTitle, item));
                    }

                    @Override
                    public void onNeutral() {
                        //NOP
                    }

                    @Override
                    public void onNegative() {
                        notifyListener();
                    }

                    @Override
                    public void onCancel() {
                        notifyListener();
                    }
                }, true
        );
    }

    /**
     * Vets each child. Items with isPlayable true, locked items, items without a device and xsrs
     * items with a Pending or Running transfer are rejected; the rest are marked selected. One
     * toast covers all rejections. Example: 5 children with 1 locked and 1 Running give 3 selected
     * and a toast.
     */
    public final void applySelection(String groupTitle, List<RecordedContentWrapper> list) {
        List<RecordedContentWrapper> selectable = new ArrayList<RecordedContentWrapper>();
        List<RecordedContentWrapper> nonSelectable = new ArrayList<RecordedContentWrapper>();
        for (RecordedContentWrapper item : list) {
            final String path = item.getPath();

            if (item.isPlayable()) {
                nonSelectable.add(item);
                continue;
            }

            if (item.isLocked()) {
                nonSelectable.add(item);
                continue;
            }

            final DeviceRecord device = findDeviceRecord(item.getLocalPath());
            if (device == null) {
                nonSelectable.add(item);
                continue;
            }

            switch (item.getContentType()) {
                case xsrs:
                    final DownloadStatus status = getDownloadStatus(device, item.getImageUrl());
                    if (status != null) {
                        // The continue inside this inner switch continues the for loop, so Pending
                        // and Running items skip the selection steps below; other statuses reach
                        // break.
                        switch (status) {
                            case Pending:
                            case Running:
                                nonSelectable.add(item);
                                continue;
                        }
                    }
                    break;
                case scalar:
                    break;
            }

            item.setSelected(true);
            selectable.add(item);
        }

        if (!nonSelectable.isEmpty()) {
            MessageUtils.showToastResource(this.context, R.string.IDMS_TEXT_MSG_PLAYABLE_FILE_SELECTION);
        }
        // The group's list is replaced by the accepted items only when there is at least one,
        // which discards the group's earlier entries. A group whose items are all rejected keeps
        // its previous list.
        if (!selectable.isEmpty()) {
            selectionsByGroup.put(groupTitle, selectable);
        }
        notifyListener();
    }

    /**
     * findDeviceRecord must find a device here, since its name is read at once; onItemChecked
     * checks this before calling. recordedDate is passed only for devices that
     * DeviceRecordUtils.isNasne accepts.
     */
    public final void startPlayback(final String groupTitle, final RecordedContentWrapper item) {

        final DeviceRecord device = findDeviceRecord(item.getLocalPath());
        final String deviceName = device.getClientAliasName();

        String recordedDate = null;
        if (DeviceRecordUtils.isNasne(device)) {
            recordedDate = item.getRecordedDate();
        }

        TransferSequence.startTelvaLin(
                this.activity,
                item.getLocalPath(),
                item.getImageUrl(),
                null, null, recordedDate,
                -1,
                new TransferSequence.TransferListener() {
                    @Override
                    public void onTransferCancelled() {
                        notifyListener();
                    }

                    @Override
                    public void onTransferError(StreamingResult result) {

                        // Each StreamingResult maps to a message, toast or dialog, with the device
                        // name inserted where the message takes it. A socket timeout instead
                        // removes the device from the connection manager without a message.
                        // Unlisted results show the connect error with the result's value as a
                        // code.
                        switch (result) {

                            case CAN_NOT_STREAMING_PLAY_BECAUSE_SETUP: {
                                final String msg = context.getString(
                                        R.string.IDMR_TEXT_CANNOT_TRANSFER_BECAUSE_NWSETTING, deviceName);
                                MessageUtils.showMessage(activity, msg);
                            }   break;

                            case CAN_NOT_STREAMING_PLAY_BECAUSE_OTHER:
                                MessageUtils.showEmptyDialog(activity);
                                break;

                            case CAN_NOT_STREAMING_PLAY_FORBIDDEN: {
                                int message = R.string.IDMR_TEXT_MSG_NO_WS_PLAY_REC_CONTENTS;
                                if (DeviceRecordUtils.isNasne(device)) {
                                    message = R.string.IDMR_TEXT_CANNOT_TRANSFER_LOCAL;
                                } else if (DeviceType.isBDR12GorLater(device.getDeviceType())) {
                                    message = R.string.IDMR_TEXT_CANNOT_MT_NW_AVC;
                                }
                                final String msg = context.getString(message, deviceName);
                                MessageUtils.showMessage(activity, msg);
                            }   break;

                            case CAN_NOT_STREAMING_PLAY_NO_SUCH_OBJECT:
                                MessageUtils.showMessageResource(activity, R.string.IDMR_TEXT_CANT_PLAY_NETWORK_FILE_NOT_AVAILABLE);
                                break;

                            case CAN_NOT_STREAMING_PLAY_ERR_NETWORK:
                                MessageUtils.showToast(context, context.getString(R.string.IDMR_TEXT_PREVIEW_IMPOSSIBLE));
                                break;

                            case CAN_NOT_STREAMING_PLAY_ERR_NETWORK_SOCKET_TIMEOUT: {
                                TvSideView tvSideView = (TvSideView) context.getApplicationContext();
                                DeviceConnectionManager manager = tvSideView.getDeviceConnectionManager();
                                manager.removeDevice(item.getLocalPath());
                            }   break;

                            case CAN_NOT_TRANSFER_NO_TARGET_RES:
                                MessageUtils.showToastResource(activity, R.string.IDMS_TEXT_CANNOT_TRANSFER_LOC_UNST);
                                break;

                            case CAN_NOT_STREAMING_PLAY_BECAUSE_RE_ENCORDING:
                                MessageUtils.showToastResource(activity, R.string.IDMR_TEXT_CANNOT_PRENOTICE_COMMUNICATION_ERROR_99);
                                break;

                            case CAN_NOT_STREAMING_PLAY_BECAUSE_DUBBING:
                                MessageUtils.showToastResource(activity, R.string.IDMR_TOAST_DUBBING_CANCAN_NOT_PLAYBACK);
                                break;
                            default: {
                                final String msg = context.getString(
                                        R.string.IDMR_TEXT_CANNOT_CONNECT_TO_DEVICE, deviceName);
                                MessageUtils.showMessageWithCode(activity, msg, logTag, result.getValue());
                            }   break;
                        }

                        // Every error outcome, including the silent timeout, ends with a
                        // notification and no selection.
                        notifyListener();
                    }

                    @Override
                    public void onTransferReady(TransferData data) {
                        // 転送可否を判定するため残ファイル容量を圧迫する側に加算し確認する
                        final long requiredSize = data.getSize() + getSelectedSize();
                        final long availableSize = StorageDirectories.getInstance()
                                .getCurrentFreeSpace(context);

                        // Example: a 2,000 MB title plus 3,000 MB already selected requires 5,000
                        // MB; with 4,500 MB free, both figures are shown and nothing is selected.
                        if (requiredSize > availableSize) {
                            showInsufficientSpace(requiredSize, availableSize);
                            notifyListener();
                            return;
                        }

                        // The save path is the current storage directory's absolute path at the
                        // moment the transfer becomes ready.
                        final String dir = StorageDirectories.getInstance()
                                .getCurrentStorageDir(context)
                                .getAbsolutePath();
                        data.setSavePath(dir);
                        item.setTransferData(data);
                        // A locked title whose transfer data requires unlock is not selected yet,
                        // though the transfer data is already attached. The confirm dialog's OK
                        // runs protectTitle, and DeleteCallback.onSuccess adds the item; NO or
                        // cancel leaves it unselected.
                        if (item.getTransferData().requiresUnlock() && item.isLocked()) {
                            showConfirmDialog(
                                    groupTitle, item, R.string.IDMR_TEXT_FULL_AUTO_UNLOCK);
                            return;
                        }
                        // Without an unlock requirement the title is selected at once and the
                        // listener notified.
                        addSelection(groupTitle, item);
                        notifyListener();
                    }
                });
    }

    /**
     * A new dialog is created and stored each time. It cannot be cancelled by the user, so
     * DeleteCallback closes it through dismissProgressDialog.
     */
    public final void showProgressDialog(int messageId) {
        if (this.activity == null) {
            return;
        }

        this.progressDialog = new ProgressDialog2(this.activity);
        // A messageId of -1 leaves the dialog without a message.
        if (messageId != -1) {
            this.progressDialog.setMessage(this.activity.getString(messageId));
        }
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    /**
     * Formats both byte counts with FileSizeUtil and passes the required size first and the free
     * size second to the message.
     */
    public final void showInsufficientSpace(long requiredSize, long availableSize) {
        if (this.context == null) {
            return;
        }

        final String free = FileSizeUtil.GetFormattedSize(this.context, availableSize);
        final String required = FileSizeUtil.GetFormattedSize(this.context, requiredSize);
        final String msg = this.context.getString(R.string.IDMR_TEXT_SD_CAPACITY_LACK, required, free);
        MessageUtils.showMessage(this.activity, msg);
    }

    /**
     * Completes the confirm dialog's protectTitle call for one item and group. Each of its
     * outcomes dismisses the progress dialog first.
     */
    public class DeleteCallback implements ProtectTitleAction.ProtectListener {
        public final String groupTitle;
        public final Context context;
        public final RecordedContentWrapper item;

        public DeleteCallback(final Context context, final String groupTitle,
                              final RecordedContentWrapper item) {
            super();
            this.context = context;
            this.groupTitle = groupTitle;
            this.item = item;
        }

        @Override
        public void onSuccess() {
            dismissProgressDialog();
            // setHidden receives the negation of isLocked as read after protectTitle succeeded.
            // Example: an item that reports unlocked gets hidden set to true.
            item.setHidden(!item.isLocked());
            addSelection(groupTitle, item);
            notifyListener();
        }

        @Override
        public void onError(RecordingKey desc) {
            dismissProgressDialog();

            // The message is chosen from the code returned by desc.getChannelId(). It is read as a
            // recorder code for xsrs items and as a scalar code for scalar items; any other
            // content type gets the generic message.
            String message;
            switch (item.getContentType()) {
                case xsrs:

                    switch (RecTitleOperationResult
                            .getRecTitleOperationResultFromRecorder(desc.getChannelId())) {

                        case ERR_XSRS_NOT_EXIST_REC_CONTENT:
                            message = this.context.getString(R.string.ERR_ARC_0851);
                            break;
                        case ERR_XSRS_RECORDER_BOOTING:
                            message = this.context.getString(R.string.ERR_ARC_0858);
                            break;
                        case ERR_COMMON_FORBIDDEN:
                            message = this.context.getString(R.string.ERR_DR_PROT_ERR_02);
                            break;
                        // After the device is removed, control falls through into default, so a
                        // socket timeout also shows the generic message with its code line.
                        case ERR_NETWORK_SOCKET_TIMEOUT: {
                            TvSideView tvSideView = (TvSideView) context.getApplicationContext();
                            DeviceConnectionManager manager = tvSideView.getDeviceConnectionManager();
                            manager.removeDevice(item.getLocalPath());
                        }   //no break
                        default:
                            message = this.context.getString(R.string.ERR_0000);
                            // The generic message gets a second line that carries the raw code.
                            message += "\n" + this.context.getString(
                                    R.string.ERR_0052, desc.getChannelId());
                            break;
                    }

                    break;

                case scalar:

                    final RecTitleOperationResult result = RecTitleOperationResult
                            .getRecTitleOperationResultFromScalarCode(desc.getChannelId());
                    switch (result) {
                        case ERR_COMMON_NO_SUCH_OBJECT:
                            message = this.context.getString(R.string.ERR_ARC_0851);
                            break;

                        // A forbidden scalar result also disconnects that device's scalar client.
                        // A client that is not scalar, or a device already gone from the list, is
                        // ignored.
                        case ERR_COMMON_FORBIDDEN:

                            TvSideView tvSideView = (TvSideView) this.context.getApplicationContext();
                            try {
                                tvSideView.getRemoteClientManager()
                                        .getScalarClient(item.getLocalPath())
                                        .disconnect();
                            } catch (RemoteClientManager.ClientTypeException e) {
                                // スカラークライアントでない場合
                            } catch (IllegalArgumentException e) {
                                // 通信途中でリストから削除された場合
                            }

                            message = this.context.getString(R.string.ERR_DR_PROT_ERR_02);
                            break;

                        default:
                            message = this.context.getString(R.string.ERR_0000);
                            // Only transport disconnection also drops the device, through the
                            // adapter's connection manager; other scalar codes just show the
                            // generic message.
                            if (result == RecTitleOperationResult.ERR_SCALAR_TRANSPORT_DISCONNECTED) {
                                connectionManager.removeDevice(item.getLocalPath());
                            }
                            break;
                    }

                    break;

                default:
                    message = this.context.getString(R.string.ERR_0000);
                    break;
            }

            // Only one error dialog is shown at a time. The dialog is not cancelable, so OK is its
            // only way out, and OK notifies the listener.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            // The builder uses the callback's own context, which showConfirmDialog passes as the
            // activity.
            final AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
            alert.setMessage(message);
            alert.setCancelable(false);

            alert.setPositiveButton(R.string.IDMR_TEXT_BUTTON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyListener();
                }
            });

            alertDialog = alert.create();
            alertDialog.show();
        }

        @Override
        public void onCancel2() {
            dismissProgressDialog();
            notifyListener();
        }
    }

    /**
     * アダプターの選択状態変化を受信するリスナー
     */
    public interface SelectionListener {

        /**
         * 選択状態が変更されたときに呼ばれる。
         */
        void onChanged();

        /**
         * グループの件数表示がクリックされたときに呼ばれる。
         *
         * @param position グループの位置
         */
        void onPositionChanged(int position);
    }
}
