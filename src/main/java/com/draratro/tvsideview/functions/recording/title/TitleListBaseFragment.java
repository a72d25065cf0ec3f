/*
 * Shows a tab of recorded titles in an expandable list, either grouped by title or flat, with a
 * sort order, a delete selection mode and a transfer selection mode. onStart reads the stored sort
 * index, builds a TitleTabInfo from the genre tab and sort order, and gives its cursor to the
 * adapter when the list is enabled. onResume registers a device detection listener and reloads
 * through updateList2, and onPause removes that listener again. Selection mode begins from the
 * menu or a long press; it runs an ActionMode while the adapter keeps the checked state. mActionId
 * records which action is underway, and transfer mode adds a free-space panel.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.recording.title.TitleTabInfo;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.telvalin.TelvaLinManager;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.title.callback.RecTitleCallback;
import com.draratro.tvsideview.functions.recording.title.callback.event.RecTitleEventListener;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.PlayerSetupSequence;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.FileSizeUtil;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.telvalin.transferprogress.TransferProgressHelper;
import com.draratro.util.ScreenUtil;

/**
 * Subclasses supply getGenreTab and may override the message ids, sort handling and layout hooks;
 * the subclass or host must call setListEnabled(true) before any list loads.
 */
public abstract class TitleListBaseFragment extends FunctionFragment
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    static final String TAG = TitleListBaseFragment.class.getSimpleName();

    private static final long DELETE_DELAY_MS = 100;
    protected Context mContext;
    ExpandableListView mListView;
    TextView mEmptyView;

    /**
     * Created in initViews, so any call that reaches it before the view exists finds it null; it
     * holds the group cursor, the expanded groups and the checked items.
     */
    RecordedTitleAdapter mAdapter;
    // 100: delete, 101: transfer
    int mActionId = -1;

    /**
     * While true, clicks toggle checkboxes instead of opening the detail screen.
     */
    private boolean mIsSelectionMode = false;
    /**
     * Stays false until setListEnabled(true); while false, onStart sets no cursor and updateList2
     * does nothing.
     */
    boolean mIsListEnabled = false;
    /**
     * Bound to the thread that constructs the fragment; the list update runnable is posted through
     * it.
     */
    final Handler mHandler = new Handler();
    /**
     * The default value is replaced in onStart by setSortType from the stored sort index, before
     * TitleTabInfo.create reads it.
     */
    protected String mSortOrder = "starttime DESC";

    private SelectionListener mSelectionListener;
    private Vibrator mVibrator;

    /**
     * Non-null while the selection ActionMode is running; onKeyEvent and onSdCardUnmounted use it
     * to tell whether selection is active.
     */
    ActionMode mActionMode;

    /**
     * The callbacks below each keep a reference to this fragment, so they can act on its fields
     * and methods.
     */
    private final ActionMode.Callback mActionModeCallback = new TitleActionModeCallback(this);

    final RecTitleCallback mTitleCallback = new TitleItemCallback(this);

    final RecTitleEventListener mSelectionCallback = new TitleSelectionCallback(this);

    LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = new TitleLoaderCallbacks(this);

    private View mFreeSpaceView;

    private TextView mSelectTotalText;

    private TextView mFreeSpaceText;

    /**
     * Static, so all instances share the last sort index read in onStart.
     */
    static int sSortType = 0;

    @Override
    protected boolean isOptionsMenuEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recording_expandable_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Without this the fragment would never receive onPrepareOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        mListView = (ExpandableListView)view.findViewById(R.id.rec_list_view);
        mEmptyView = (TextView)view.findViewById(R.id.empty_view);

        mAdapter = new RecordedTitleAdapter(getActivity());

        // The list view shows mEmptyView in place of rows whenever the adapter reports no groups.
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mAdapter);
        // Removes the default expand arrow; group clicks are handled in onGroupClick.
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);
        mListView.setOnItemLongClickListener(new ListItemLongClickListener(this));

        // On non-phone screens the top padding is halved in layout mode 2
        if (!ScreenUtil.isPhoneScreen(getActivity())) {
            int paddingTop = view.getPaddingTop();
            // getLayoutMode here always returns 2, so unless a subclass overrides it a top padding
            // of 40 becomes 20.
            if(getLayoutMode() == 2) {
                paddingTop /= 2;
            }
            view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
        }

        mFreeSpaceView = view.findViewById(R.id.freespace);
        mSelectTotalText = (TextView)view.findViewById(R.id.select_total_text);
        mFreeSpaceText = (TextView)view.findViewById(R.id.free_space_text);
        // Blank at first, so no empty message appears before data has loaded.
        mEmptyView.setText("");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Logger.debug(TAG, "onPrepareOptionsMenu");
        MenuItem deleteMenuItem = menu.findItem(R.id.menu_id_delete);
        // Delete is hidden only when the adapter exists and has zero groups; with a null adapter
        // the item stays visible.
        if (deleteMenuItem != null && mAdapter != null && mAdapter.getGroupCount() == 0) {
            deleteMenuItem.setVisible(false);
        } else if (deleteMenuItem != null) {
            deleteMenuItem.setVisible(true);
        }

        MenuItem trasferMenuItem = menu.findItem(R.id.menu_id_transfer);
        if (trasferMenuItem != null && mAdapter != null && mAdapter.getGroupCount() == 0) {
            trasferMenuItem.setVisible(false);
        } else if (trasferMenuItem != null) {
            trasferMenuItem.setVisible(true);
        }
        
        // The title names the action the item will perform: with grouping on, it offers to turn
        // grouping off, and the reverse.
        if (menu.findItem(R.id.menu_id_title_group) != null) {
            if (isTitleGroupEnabled()) {
                menu.findItem(R.id.menu_id_title_group).setTitle(com.draratro.beamly.R.string.IDMR_TEXT_GROUP_DISPLAY_OFF);
            } else {
                menu.findItem(R.id.menu_id_title_group).setTitle(com.draratro.beamly.R.string.IDMR_TEXT_GROUP_DISPLAY_ON);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.menu_id_delete:
                // Action id 100 is delete; selection begins at once.
                setSelectionMode(true, 100);
                return true;
            case R.id.menu_id_transfer:
                // Transfer does not enter selection directly; it starts the player setup sequence,
                // and TransferSetupCallback carries on from there.
                PlayerSetupSequence.start(getActivity(),
                      PlayerSetupSequence.SetupType.TRANSFER_LIST, null,
                      new TransferSetupCallback(this));
                return true;
            case R.id.menu_id_sort:
                showSortDialog();
                return true;
            case R.id.menu_id_title_group:
                // Flips the current effective setting, stores it, reloads the list and logs the
                // new value.
                boolean isTitleGroupSet = !isTitleGroupEnabled();
                Logger.debug(TAG, "mIsTitleGroupSetting : " + isTitleGroupSet);
                RecordedTitleUtil.setTitleGroupSetting(mContext, isTitleGroupSet);
                updateList2();
                ActionLogger.getInstance().sendTitleGroupSetting(isTitleGroupSet);
                return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.debug(TAG, "onStart call ");

        // Must come before TitleTabInfo.create, since that call reads mSortOrder, which
        // setSortType fills.
        sSortType = RecordedTitleUtil.getSortTypeIndex(getActivity());
        setSortType(RecordedTitleUtil.toSortType(sSortType));

        TitleTabInfo titleTabInfo = TitleTabInfo
                .create(mContext, getGenreTab().getType(), mSortOrder);

        boolean isTitleGroupSetting = isTitleGroupEnabled();

        // If create returns null, or the list is disabled, the adapter keeps whatever cursor it
        // already had.
        if (mIsListEnabled && titleTabInfo != null) {
            mAdapter.setTitleTabInfo(titleTabInfo);
            mAdapter.setTitleGroupEnabled(isTitleGroupSetting);
            if (isTitleGroupSetting) {
                // The grouped cursor yields one group per title group, the plain cursor one group
                // per recording.
                mAdapter.setGroupCursor(titleTabInfo.getGroupedCursor(mContext));
            } else {
                mAdapter.setGroupCursor(titleTabInfo.getCursor(mContext));
            }
        }
        // A new progress helper is created on every start, even when no cursor was set.
        mAdapter.setTransferHelper(createTransferHelper(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug(TAG, "onResume call ");

        // Fetched on each resume; onListItemLongPress tolerates it being null.
        mVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        ((TvSideView)getActivity().getApplication()).getDeviceDetectionAssistant()
                .setDetectionListener(new DeviceDetectionListener(this));
        // Reloads on every resume so the list reflects changes made while the fragment was hidden.
        updateList2();
    }

    @Override
    public void onPause() {
        // Clearing the listener on pause means device detection events no longer reach this
        // fragment while it is paused.
        super.onPause();

        Logger.debug(TAG, "onPause call ");

        ((TvSideView)getActivity().getApplication()).getDeviceDetectionAssistant()
                .setDetectionListener((DeviceDetectionAssistant.DetectionListener) null);
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.debug(TAG, "onStop call ");

        if (mAdapter != null) {
            // Lets the adapter free its resources; onStart hands it a fresh cursor when the
            // fragment returns.
            mAdapter.release();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy call ");
        super.onDestroy();
    }

    @Override
    protected int getLayoutMode() {
        // The value 2 makes initViews halve the top padding on non-phone screens.
        return 2;
    }

    @Override
    protected String getServiceName() {
        return "service:sony.com:tvsideview:reclist";
    }

    private TransferProgressHelper createTransferHelper(Context context) {
        return new TransferProgressHelper(context);
    }

    /**
     * Returns quietly when the adapter is missing, the fragment is not added, the list is disabled
     * or there is no activity. Otherwise it restarts the loader with id -1 through
     * mLoaderCallbacks and posts UpdateListRunnable to run later on the handler's thread.
     */
    public void updateList2() {
        Logger.debug(TAG, "updateList() call");
        if (mAdapter == null) {
            return;
        }
        if (mHandler == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        if (!mIsListEnabled) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // restartLoader drops any earlier loader with id -1 and starts a new one, so repeated
        // calls do not stack queries.
        getActivity().getSupportLoaderManager().restartLoader(-1, null, mLoaderCallbacks);
        mHandler.post(new UpdateListRunnable(this));
    }

    public void setListEnabled(boolean isEnabled) {
        mIsListEnabled = isEnabled;
    }

    /**
     * Reports 0 rather than failing while the adapter or fragment is not ready.
     */
    public int getGroupCount() {
        if (mAdapter == null) {
            return 0;
        }
        if (mHandler == null) {
            return 0;
        }
        if (!isAdded()) {
            return 0;
        }
        return mAdapter.getGroupCount();
    }

    private void postSortOrder(final String sortOrder) {
        mHandler.post(new SortOrderRunnable(this, sortOrder));
    }

    protected int getDeleteFinishMessageId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_MSG_MULTI_DELETE_TIMER_FINISH;
    }

    protected int getDeleteErrorMessageId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_ERRMSG_MULTI_DELETE_TIMER;
    }

    private void showSortDialog() {
        String[] sortItems;
        // The stored index from getSortTypeIndex marks the initially checked entry in this array.
        sortItems = RecordedTitleUtil.getSortItems(this, true);

        final Context appContext = getActivity().getApplicationContext();
        final String[] finalItems = sortItems;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setSingleChoiceItems(finalItems, RecordedTitleUtil.getSortTypeIndex(appContext),
                new SortChoiceListener(this, finalItems, appContext));
        builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING,
                new SortCancelListener(this));

        AlertDialog dialog = builder.create();
        // A touch outside the dialog dismisses it with no change to the sort.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Each sort key has tie-breakers; for example TITLE_ATOZ orders by title_group, then title,
     * then starttime, all ascending. An unknown type only logs and leaves mSortOrder as it was.
     */
    protected void setSortType(RecordedTitleUtil.SortType sortType) {
        switch (sortType) {
            case DATE_DESC:
                mSortOrder = "starttime DESC, title_group DESC, title DESC";
                break;
            case DATE_ASC:
                mSortOrder = "starttime ASC, title_group ASC, title ASC";
                break;
            case TITLE_ATOZ:
                mSortOrder = "title_group ASC, title ASC, starttime ASC";
                break;
            case TITLE_ZTOA:
                mSortOrder = "title_group DESC, title DESC, starttime DESC";
                break;
            default:
                Logger.debug(TAG, "unknown sort type selecting for TitleInfo.");
                break;
        }
    }

    /**
     * A null info is ignored. The detail arguments are nested under "fragment_bundle" in the
     * intent, and the screen view is reported only after the activity starts.
     */
    protected void openDetail(RecordedTitleInfo info) {
        if (info != null) {
            Bundle args = new Bundle();
            args.putInt("REC_FRAGMENT_ID", 0);
            args.putInt("ARG_INFO_ID", info.getInfoId());
            args.putString("ARG_UUID", info.getUuid());
            args.putString("detail_title", info.getTitle());
            args.putSerializable("service", DetailConfig.Service.EPG);
            args.putSerializable("info_type", DetailConfig.InfoType.RECORDING);

            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("fragment_bundle", args);
            startActivity(intent);
            ((TvSideView)getActivity().getApplication()).getActivityLog()
                    .reportScreenView(ScreenID.CATEGORY_RECORDING, ExecuteType.recording);
        }
    }

    protected int getDeleteConfirmMessageId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_DELETE_CONTENTS_CONFIRMATION;
    }

    /**
     * The title shows how many items are checked, for example "3". In transfer mode (101) the
     * total text also shows the combined size of the checked items.
     */
    final void updateActionModeTitle() {
        if (mActionMode != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                mActionMode.setTitle("" + mAdapter.getCheckedCount());
                if (mActionId == 101) {
                    String sizeString = FileSizeUtil
                            .formatSize(activity, mAdapter.getCheckedSize());
                    mSelectTotalText.setText(sizeString);
                }
            }
        }
    }

    public abstract GenreTab getGenreTab();

    protected DeviceRecordUtil.FuntionCategory getFunctionCategory() {
        return DeviceRecordUtil.FuntionCategory.RECORDING_TITLE;
    }

    /**
     * In selection mode a child click toggles that one recording; otherwise it opens the detail
     * screen. Returning false leaves the click to the list view as well.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // false asks the adapter for a child entry rather than a group entry.
        RecordedTitleInfo info = mAdapter.getTitleInfo(false, groupPosition, childPosition);
        if (info != null) {
            if (!mIsSelectionMode) {
                openDetail(info);
            } else {
                toggleSelection(v, false, groupPosition, info);
            }
        }
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Logger.debug(TAG, "onGroupClick call");
        String title = mAdapter.getGroupTitle(groupPosition);
        if (title != null) {
            int childCount = 0;
            // With grouping off, each group is a single recording, so the group acts like one
            // item.
            if (isTitleGroupEnabled()) {
                childCount = mAdapter.getChildrenCount(groupPosition);
            } else {
                childCount = 1;
            }
            // A one-item group behaves like a child: it opens detail or toggles that recording.
            if (childCount == 1) {
                RecordedTitleInfo info = mAdapter.getTitleInfo(true, groupPosition, 0);

                if (!mIsSelectionMode) {
                    openDetail(info);
                } else {
                    toggleSelection(v, false, groupPosition, info);
                }
            } else {
                // Whole groups can be selected except in transfer mode
                if (mIsSelectionMode && mActionId != 101) {
                    toggleSelection(v, true, groupPosition, mAdapter.getTitleInfo(true, groupPosition, 0));
                }
                else {
                    // The adapter tracks expansion by group title, and both the adapter and the
                    // list view are updated so they stay consistent.
                    if (mAdapter.isExpanded(title)) { // currently expanded
                        mAdapter.setCollapsed(title);
                        mListView.collapseGroup(groupPosition);
                    } else {
                        mAdapter.setExpanded(title, groupPosition);
                        mListView.expandGroup(groupPosition, false);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Converts the flat list position into a packed group and child position. The first long press
     * only enters delete mode and vibrates for 100 ms without checking the pressed item; later
     * long presses toggle it as a click would.
     */
    protected void onListItemLongPress(View v, int position) {
        long position2 = mListView.getExpandableListPosition(position);
        Logger.debug(TAG, "packedPosition : " + position2);
        int groupPosition = ExpandableListView.getPackedPositionGroup(position2);
        Logger.debug(TAG, "groupPosition : " + groupPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(position2);
        Logger.debug(TAG, "childPosition : " + childPosition);

        if (!mIsSelectionMode) {
            // A long press starts delete selection mode
            setSelectionMode(true, 100);
            if (mVibrator != null) {
                mVibrator.vibrate(100);
            }
        } else {
            int packedPosType = ExpandableListView.getPackedPositionType(position2);
            // Packed type 0 is a group row: a group of several recordings is toggled as a whole, a
            // single one as one item. Type 1 is a child row.
            if (packedPosType == 0) {
                int childCount = 0;
                if (isTitleGroupEnabled()) {
                    childCount = mAdapter.getChildrenCount(groupPosition);
                } else {
                    childCount = 1;
                }
                RecordedTitleInfo info = mAdapter.getTitleInfo(true, groupPosition, 0);
                if (childCount == 1) {
                    toggleSelection(v, false, groupPosition, info);
                } else {
                    toggleSelection(v, true, groupPosition, info);
                }
            } else if (packedPosType == 1) {
                toggleSelection(v, false, groupPosition,
                        mAdapter.getTitleInfo(false, groupPosition, childPosition));
            }
        }
    }

    /**
     * Passes the checkbox's current state in the row view to the adapter. A child is recorded
     * under its group title and is skipped when that title is null.
     */
    private void toggleSelection(View v, boolean isGroup, int groupPosition, RecordedTitleInfo info) {
        CheckBox cb = (CheckBox)v.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
        boolean isChecked = cb.isChecked();
        if (isGroup) {
            mAdapter.setGroupChecked(groupPosition, isChecked);
        } else {
            String groupTitle = mAdapter.getGroupTitle(groupPosition);
            if (groupTitle != null) {
                mAdapter.setChildChecked(groupTitle, info, isChecked);
            }
        }
    }

    /**
     * Does nothing when the fragment is detached or its views do not exist. Entering starts the
     * ActionMode, tells the listener and starts adapter selection with a CheckedChangeListener;
     * leaving tells the listener and ends adapter selection. Both paths redraw the list.
     */
    public void setSelectionMode(boolean isSelectionMode, int actionId) {
        if(isDetached() || mListView == null) {
            return;
        }

        Logger.debug(TAG, "getType : " + getGenreTab().getType());

        mIsSelectionMode = isSelectionMode;
        mActionId = actionId;
        if (isSelectionMode) {
            mActionMode = getActivity().startActionMode(mActionModeCallback);
            if (mSelectionListener != null) {
                mSelectionListener.setSelectionMode(isSelectionMode, actionId);
            }
            mAdapter.startSelection(new CheckedChangeListener(this), actionId);
        } else {
            if (mSelectionListener != null) {
                mSelectionListener.setSelectionMode(isSelectionMode, actionId);
            }
            mAdapter.finishSelection();
        }
        mAdapter.notifyDataSetChanged(false);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.mSelectionListener = selectionListener;
    }

    /**
     * Lets a host follow the fragment's selection mode and action id.
     */
    public interface SelectionListener {
        void setSelectionMode(boolean isSelectionMode, int actionId);
    }

    protected int getEmptyMessageId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_MSG_NO_RECCONTENT;
    }

    /**
     * A negative free size shows "--" along with the SD card toast; otherwise the size is
     * formatted. The selected total is reset to zero before the panel appears.
     */
    protected void showFreeSpace() {
        Logger.debug(TAG, "showFreeSpaceFragment call");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        long freeSize = TelvaLinManager.getInstance()
                .getFreeSpace(mContext);
        String freeSpaceText = null;

        if (freeSize >= 0) {
            freeSpaceText = FileSizeUtil.formatSize(activity, freeSize);
        } else {
            freeSpaceText = "--";
            ToastHelper.show(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_MSG_SDCARD_UNMOUNT,
                    Toast.LENGTH_LONG);
        }
        mFreeSpaceText.setText(freeSpaceText);

        // No item is checked yet when the panel appears, so the selected total starts at zero.
        String selectText = FileSizeUtil.formatSize(activity, 0.0);
        mSelectTotalText.setText(selectText);

        mFreeSpaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the panel; the texts keep their last values until showFreeSpace runs again.
     */
    protected void hideFreeSpace() {
        Logger.debug(TAG, "hideFreeSpaceFragment call");
        mFreeSpaceView.setVisibility(View.GONE);
    }

    /**
     * Back ends an active selection ActionMode and consumes the key; otherwise the key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        boolean performed = false;
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                boolean isOnSelectionMode = mActionMode != null;
                if (isOnSelectionMode) {
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    performed = true;
                }
                break;
        }
        if (!performed) {
            performed = super.onKeyEvent(event);
        }
        return performed;
    }

    /**
     * Ending the ActionMode leaves selection mode, so no selection remains after the card is
     * unmounted.
     */
    public void onSdCardUnmounted() {
        ToastHelper.show(getActivity(), com.draratro.beamly.R.string.IDMR_TEXT_MSG_SDCARD_UNMOUNT,
                Toast.LENGTH_LONG);
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Refreshes only in transfer mode, the one mode where the free-space panel is used.
     */
    public void refreshFreeSpace() {
        if (mActionId == 101) {
            showFreeSpace();
        }
    }

    // Title grouping is only available for the "jp" region
    final boolean isTitleGroupEnabled() {
        // Outside "jp" this returns false whatever the stored setting is, which fixes the menu
        // title, the cursor choice in onStart and the group click behavior.
        if (ChannelsUtils.getCountryCode().equals("jp")) {
            return RecordedTitleUtil.isTitleGroupSetting(mContext);
        }
        return false;
    }
}
