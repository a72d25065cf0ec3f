/*
 * Shows the timer reservations of registered devices and lets the user select and delete them.
 * Subclasses supply the raw timer list and the ReservationData that the editor opens with. Loading
 * keeps only items whose device the remote client manager reports as registered. Each row shows an
 * on-air or minutes-until-start status and is dimmed when its device is neither connected nor
 * reachable. Checking a row first runs a device connect sequence, and the delete action asks for
 * confirmation. It then shows a cancellable progress dialog and runs DeleteTimersTask on a shared
 * executor; onDeleteFinished reloads, syncs the affected devices and shows a result toast.
 */
package app.recording.errors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DialogFactory;
import app.dialog.ProgressDialog2;
import app.devices.DeviceRecordUtils;
import app.recording.RecordingItem;
import app.recording.core.ContentChangedListener;
import app.recording.core.RecordingCallback;
import app.recording.core.RecordingKey;
import app.sync.SyncManager;
import detail.pager.DetailPagerFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.recording.reservation.RepeatValues;
import com.draratro.tvsideview.functions.recording.reservation.ReservationActivity;
import com.draratro.tvsideview.functions.recording.reservation.ReservationIntents;
import com.draratro.tvsideview.functions.recording.title.RecDeviceInfoActivity;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.CancellableAsyncTask;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.draratro.tvsideview.util.SyncRefresher;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.ViewAlphaUtil;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses provide getTimerList and buildReservationData; the rest of the list behaviour lives
 * here and in the base fragment.
 */
public abstract class TimerListFragment2 extends DeviceListBaseFragment<ReservationItem> implements DetailPagerFragment.TabSelectionListener {
    private static final String TAG7 = "i";

    private static final long CHECK_INTERVAL_MS = 100L;

    /**
     * Group and id of the single Delete action added in onCreateActionMode; onActionItemClicked
     * matches on this id.
     */
    private static final int MENU_GROUP_ID = 153;

    private static final int MENU_ITEM_DELETE_ID = 136;

    /**
     * Window for the minutes-later label: a timer starting no more than 15 minutes from now shows
     * its countdown.
     */
    private static final long FIFTEEN_MINUTES_MS = 900000L;

    /**
     * Single listener told when edit mode is entered or left; may be null, which
     * notifySelectionChanged checks.
     */
    private EditModeListener selectionListener;

    private MenuItem deleteMenuItem;

    /**
     * Non-null while the selection action mode is open. Set in onCreateActionMode and
     * onActionItemClicked, cleared in onDestroyActionMode. While set, it forces the refresh layout
     * off.
     */
    private ActionMode actionMode;

    /**
     * Created and started in onResume, cancelled in onPause.
     */
    private SyncRefresher refresher;

    /**
     * Created on first use and reused for every later delete run.
     */
    private ProgressDialog2 progressDialog;

    /**
     * The current delete run; the cancel dialog acts on it.
     */
    private CancellableAsyncTask<Void, Void, Void> deleteTask;

    /**
     * Fetched in onResume and used only for long-press feedback.
     */
    private Vibrator vibrator;

    public interface SelectionListener {
        void onSelectionChanged(boolean isChecked);
        void onCountChanged(int count);
    }

    /**
     * Told when the list enters or leaves its selection (edit) mode.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean isEditMode);
    }

    public UpdateSequence.SequenceType getSequenceType() {
       return UpdateSequence.SequenceType.TimerList;
    }

    /**
     * True while the timer-list update sequence or any sync is running, and false when detached.
     * onDestroyActionMode uses it to restore the refresh spinner.
     */
    public boolean isLoading() {
        if (getActivity() == null) {
            return false;
        }
        return UpdateSequence.isActive(UpdateSequence.SequenceType.TimerList) || SyncManager.getInstance(getActivity()).isAnySyncing();
    }

    public ItemBaseAdapter createAdapter() {
        return new TimerListAdapter(getActivity());
    }

    /**
     * Wraps each timer from getTimerList whose getUuid() is registered with the remote client
     * manager and drops the rest. If the fragment detaches mid-loop, it stops and returns what it
     * has collected.
     */
    public ArrayList<ReservationItem> loadItems() {
        boolean regFlg = false;
        ArrayList<ReservationItem> list = new ArrayList<ReservationItem>();
        ReservationItem ri;
        TvSideView app;
        for (RecordingItem item : getTimerList()) {
            if (getActivity() == null) {
                break;
            } else {
                app = (TvSideView) getActivity().getApplication();
                regFlg = app.getRemoteClientManager().isRegistered(item.getUuid());
                if (regFlg == true) {
                    ri = new ReservationItem(item);
                    list.add(ri);
                }
            }
        }
        return list;
    }

    /**
     * The empty text stays blank while loading so the no-timers message does not flash; onPostLoad
     * sets it.
     */
    public void onContentViewCreated(View fragmentRootView, Bundle savedInstanceState) {
        super.onContentViewCreated(fragmentRootView, savedInstanceState);
        emptyView.setText("");
    }

    public int getEmptyTextId() {
        return R.string.IDMR_TEXT_NO_TIMERS;
    }

    /**
     * Format string for the delete confirmation; onActionItemClicked fills it with the checked
     * count.
     */
    public int getPaddingMode() {
        return R.string.IDMR_TEXT_TIMER_DELETING_CONFIRM;
    }

    /**
     * Picks one of two service function ids depending on the DeviceRecordFilters check for the
     * current activity.
     */
    public String getFunctionId() {
        if (DeviceRecordFilters.isJapanOrNonBraviaOnly(getActivity())) {
            return "service:sony.com:tvsideview:reminder";
        }
        return "service:sony.com:tvsideview:rectimer";
    }

    public int getNavigationLevel() {
        return 2;
    }

    public int getLayoutResource() {
        return R.layout.timer_list_fragment2_layout1;
    }

    /**
     * Binds ReservationItem rows. Views are reused through convertView, so each status view is set
     * in every branch rather than only when shown.
     */
    public class TimerListAdapter extends ItemBaseAdapter {

        public TimerListAdapter(Context context) {
            super(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.timer_list_item, null);
            }

            final ReservationItem item = (ReservationItem) getItem(position);
            // The item's getEndText() is used as the device UUID; rows whose device is not
            // registered are returned without binding any field.
            boolean regFlg = ((TvSideView) getActivity().getApplication()).getRemoteClientManager().isRegistered(item.getEndText());
            if (regFlg == true) {

                // タイトル(番組名)
                final TextView titleView = (TextView) view.findViewById(R.id.title);
                titleView.setText(item.getTitleText());

                // On Air
               final long NOW = System.currentTimeMillis();
               final long START = item.getStartDate().getTime();
               // The end time is the start plus getTypeCode() seconds, e.g. a start of 10:00 with
               // 1800 gives 10:30.
               final long END = item.getTypeCode() * 1000 + START;
               final long FIN15 = NOW + FIFTEEN_MINUTES_MS;
               final TextView onAir = (TextView) view.findViewById(R.id.on_air);
               final TextView min = (TextView) view.findViewById(R.id.min);

                // On air when now falls in [START, END). Otherwise a start later than now but
                // within FIN15 shows minutes left, and anything else shows neither label.
                if (START <= NOW && NOW < END) {
                    onAir.setVisibility(View.VISIBLE);
                    min.setVisibility(View.GONE);
                }
                else if (START <= FIN15 && NOW < START) {
                    onAir.setVisibility(View.GONE);
                    // Minutes are whole epoch minutes subtracted, not a rounded duration: now
                    // 10:00:50 and start 10:05:10 give 605 − 600 = 5, though only 4m20s remain.
                    min.setText(String.format(getActivity().getResources().getString(R.string.IDMR_TEXT_MINLATER), (int) (START / 1000 / 60) - (int) (NOW / 1000 / 60)));
                    min.setVisibility(View.VISIBLE);
                }
                else {
                    // Started and already ended, or more than 15 minutes away.
                    onAir.setVisibility(View.GONE);
                    min.setVisibility(View.GONE);
                }

                // 番組内容
                final TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
                subtitleView.setText(item.buildSubtitle(getActivity()));

                // チャンネル名
                final TextView channelView = (TextView) view.findViewById(R.id.channel);
                channelView.setText(item.getGroupId());
                // The channel text is also set as the accessibility description.
                ChannelNameDescriptions.setChannelContentDescription(getContext(), channelView, item.getGroupId());

                // デバイス名
                final TextView clientAliasNameView = (TextView) view.findViewById(R.id.clientAliasName);
                TvSideView app = (TvSideView) getActivity().getApplication();
                clientAliasNameView.setText(app.getRemoteClientManager().getRecord(item.getEndText()).getClientAliasName());

                // 繰り返し
                final String repeat = item.getRepeatText(getActivity());
                final TextView repeatView = (TextView) view.findViewById(R.id.repeat);
                if (TextUtils.isEmpty(repeat) || RepeatValues.isOn(item.getReservation().getRepetition())) {
                    repeatView.setText("");
                } else {
                    repeatView.setText(repeat);
                }

                // アイコン
            	final ImageView iconView = (ImageView) view.findViewById(R.id.frame_icon);
                final ImageView indicatorView = (ImageView) view.findViewById(R.id.indicator_icon);

                iconView.setVisibility(View.VISIBLE);
                int iconRes = item.getIconRes();
                iconView.setImageResource(iconRes);


                final int labelRes = item.getLabelRes();
                // A labelRes of 0 means no label; the description is cleared so a reused row does
                // not keep another item's text.
                if (labelRes != 0) {
                	iconView.setContentDescription(getActivity().getString(labelRes));
                } else {
                	iconView.setContentDescription("");
                }

                // When isNotOverlapped() is true the red indicator is shown with the
                // cannot-execute description. Otherwise it is INVISIBLE, which keeps its layout
                // space so rows stay aligned.
                if (item.isNotOverlapped()) {
                	indicatorView.setVisibility(View.VISIBLE);
                    indicatorView.setImageResource(R.drawable.btn_delate_red_32);
                    indicatorView.setContentDescription(getActivity().getString(R.string.IDMR_TEXT_CANT_EXECUTE));
                }
                else {
                	indicatorView.setVisibility(View.INVISIBLE);
                }
                // The checkbox listener needs a non-null activity for the connect sequence; a
                // detached fragment returns the row without binding the checkbox.
                final Activity activity = getActivity();
                if (activity == null) {
                    return view;
                }

                view.setFocusable(false);
                DeviceRecord device = DeviceRecordUtils.findRecordByUuid(getActivity().getApplication(), item.getEndText());

                boolean isDeviceConnected = ((TvSideView) getActivity().getApplication()).getConnectionHelper().isRegisteredUuid(item.getEndText());
                // Full opacity when the connection helper has the UUID registered or the device is
                // reachable; otherwise every text and icon view is dimmed.
                if (isDeviceConnected || isDeviceReachable(device)) {
                	ViewAlphaUtil.undimView(titleView);
                	ViewAlphaUtil.undimView(subtitleView);
                	ViewAlphaUtil.undimView(channelView);
                	ViewAlphaUtil.undimView(clientAliasNameView);
                	ViewAlphaUtil.undimView(repeatView);
                	ViewAlphaUtil.undimView(iconView);
                	ViewAlphaUtil.undimView(indicatorView);

        		} else {
                	ViewAlphaUtil.dimView(titleView);
                	ViewAlphaUtil.dimView(subtitleView);
                	ViewAlphaUtil.dimView(channelView);
                	ViewAlphaUtil.dimView(clientAliasNameView);
                	ViewAlphaUtil.dimView(repeatView);
                	ViewAlphaUtil.dimView(iconView);
                	ViewAlphaUtil.dimView(indicatorView);
        		}

                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                checkBox.setFocusable(false);
                // Checking a box starts a device connection sequence, and the item becomes
                // selected only after it succeeds. Unchecking updates the selection directly, and
                // so does the check of an item already selected (the success's own setChecked, or
                // a rebind), which would otherwise connect again and leave the box unchecked.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
						if (isChecked && !item.isSelected()) {
							// Only check the item once the device has been connected
							buttonView.setChecked(false);
		                	DeviceConnectSequence.startByIdWithType(activity, item.getEndText(),
		                			ConnectUtil.FunctionType.FUNCTION_DELETE_TIMER_TITLE, new DeviceConnectSequence.ConnectSequenceCallback() {
								@Override
								public void onResult(final DeviceInitResult result) {
									if (result == DeviceInitResult.SUCCESS) {
										item.setSelected(true);
										buttonView.setChecked(true);
										if (actionMode != null) {
					                        actionMode.setTitle(countCheckedItems() + "");
					                    }
									} else {
										// Any result other than SUCCESS leaves the item unselected
										// and the box unchecked.
										item.setSelected(false);
										buttonView.setChecked(false);
									}
								}

								// Backing out of the connect sequence also leaves the item
								// unselected.
								@Override
								public void onCancel() {
									item.setSelected(false);
									buttonView.setChecked(false);
								}
							});
		                } else {
		                	// Covers unchecking and the re-check after a successful connection;
		                	// the action mode title is kept equal to the selected count.
		                	item.setSelected(isChecked);

		                	if (actionMode != null) {
		                        actionMode.setTitle(countCheckedItems() + "");
		                    }
		                }
					}
                });
                // Set after the new listener is attached, so binding fires this row's own
                // listener. An already-selected item takes the else branch and makes no
                // connection.
                checkBox.setChecked(item.isSelected());
                // Outside edit mode the box is hidden and the bound item's selection is cleared,
                // so selections do not survive leaving edit mode.
                if (isEditMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                	checkBox.setVisibility(View.GONE);
                    item.setSelected(false);
                }
            }
            return view;
        }
    }


    public void showDetailDialog(final ReservationItem item) {

    }

    /**
     * In edit mode this toggles the row's checkbox, running the connect-on-check listener.
     * Otherwise it opens the selection action mode, reports edit mode and vibrates for 100 ms if a
     * vibrator was obtained.
     */
    public void onItemLongClicked(final View view, final int position) {
        if (getActivity() == null) {
            return;
        }

        if (isEditMode()) {

            //CheckBox
            CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            cb.setChecked(!cb.isChecked());

        } else {
            actionMode = getActivity().startActionMode(actionModeCallback);
            notifySelectionChanged(true);
            if (vibrator != null) {
                vibrator.vibrate(100);
            }

        }
    }

    /**
     * In edit mode a tap toggles the checkbox, and outside it the tap opens the reservation
     * editor.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (getActivity() == null) {
            return;
        }

        final ReservationItem item = items.get(position);

        if (isEditMode()) {
            DeviceRecord device = DeviceRecordUtils.findRecordByUuid(getActivity().getApplication(), item.getEndText());
            // A core TV reservation whose status is "recording" cannot be selected here; a toast
            // says to manage it on the TV instead.
            if (item.getReservation().getRecordingStatus().equals("recording")
                    && (device != null && device.getDeviceType().getMajorType() == MajorDeviceType.CORETV)) {
                showToast(R.string.IDMR_TEXT_MANAGE_ON_TV);
                return;
            }

            CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            cb.setChecked(!cb.isChecked());

        } else {
            openReservationEditor(item);

        }
    }

    /**
     * Opens the reservation screen in the Modify scene with the ReservationData built by the
     * subclass.
     */
    private void openReservationEditor(final ReservationItem ri) {
        final Intent intent = ReservationIntents.createIntent(getActivity(), ReservationActivity.ReservationSceneType.Modify, buildReservationData(ri), false);

        if (getActivity() == null) {
            return;
        }

        getActivity().startActivity(intent);
    }

    public abstract ReservationData buildReservationData(ReservationItem ri);

    public abstract List<RecordingItem> getTimerList();

    /**
     * Uses the application context so the toast is shown through the app rather than this
     * fragment.
     */
    private void showToast(final int resid) {
        Context appContext = getActivity().getApplicationContext();
        if (appContext != null) {
            ToastUtil.showToast(appContext, resid, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reloads on content change; reloadItems does nothing while in edit mode.
     */
    public void onContentChanged2() {
        reloadItems();
    }

    /**
     * Replaces the blank empty text set in onContentViewCreated with the no-timers message once
     * loading completes.
     */
    public void onPostLoad() {

        // UIスレッドで動作する必要がある
        handler.post(new Runnable() {

            public void run() {
                if (getActivity() == null) {
                    return;
                }

                if (emptyView != null) {
                    emptyView.setText(getEmptyTextId());
                }
            }

        });

        super.onPostLoad();
    }

    /**
     * Closing any open action mode also ends edit mode through onDestroyActionMode.
     */
    public void onBecomeVisible() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * When the tab is deselected, edit mode is closed and any refresh indicator is stopped;
     * selecting the tab does nothing here.
     */
    @Override
    public void setSelected(boolean isSelected) {
        if (!isSelected) {
            if (actionMode != null) {
                actionMode.finish();
            }
            stopRefreshing();
        }
    }

    public void setSelectionListener(EditModeListener listener) {
        selectionListener = listener;
    }

    /**
     * Forwards edit-mode changes to the registered listener, if any.
     */
    public void notifySelectionChanged(boolean isSelected) {
        if (selectionListener != null) {
            selectionListener.onEditModeChanged(isSelected);
        }
    }

    /**
     * The bottom bar is the launcher's footer menu, hidden while the list is in edit mode. Other
     * hosts have none.
     */
    public void setBottomBarVisibility(int visibility) {
        if (getActivity() instanceof LauncherActivity) {
            ((LauncherActivity) getActivity()).setFooterVisible(visibility == View.VISIBLE);
        }
    }

    /**
     * Content and sync-state listeners are registered with the SyncManager instance for the
     * activity; each add method here has a matching remove method.
     */
    public void registerContentListener(ContentChangedListener listener) {
        SyncManager.getInstance(getActivity()).addContentListener(listener);
    }

    public void unregisterContentListener(ContentChangedListener listener) {
        SyncManager.getInstance(getActivity()).removeContentListener(listener);
    }

    public void registerDeviceListener(RecordingCallback listener) {
        SyncManager.getInstance(getActivity()).addSyncStateListener(listener);
    }

    public void unregisterDeviceListener(RecordingCallback listener) {
        SyncManager.getInstance(getActivity()).removeSyncStateListener(listener);
    }

    /**
     * The loader callback is told the total device count: e.g. 2 ids and 1 failed device give 3.
     * collectDeviceIds passes null failures, so only its ids count.
     */
    public void onDevicesReady(List<String> deviceIds, Map<DeviceRecord, RecordingKey> failedDevices) {
        if (getActivity() == null) {
            return;
        }

        SyncManager syncManager = SyncManager.getInstance(getActivity());

        int registeredDeviceCount = (failedDevices != null) ? failedDevices.size() : 0;
        int deviceCount = deviceIds.size() + registeredDeviceCount;
        DeviceLoaderCallback loaderCallback = new DeviceLoaderCallback(deviceCount, getActivity());
        syncManager.syncDevicesWithResults(deviceIds, failedDevices, loaderCallback);
    }

    /**
     * Reachable means registered for remote recording or remote play while the phone has a network
     * connection; device must be non-null.
     */
    private boolean isDeviceReachable(DeviceRecord device) {
        if (getActivity() == null) {
            return false;
        }
        boolean isRegistered = device.isRemoteRecRegistered() || device.isRemotePlayRegistered();

        return isRegistered && NetworkUtil.isConnected(getActivity());
    }

    /**
     * With selections, it shows the progress dialog and starts DeleteTimersTask on the shared
     * executor with fresh thread-safe state. For 3 items that state is a 3-item queue, an empty
     * deleted list, remainingCount 3 and completedCount 0. With null or empty input it only closes
     * the action mode.
     */
    protected void startDeleteTask(List<ReservationItem> checkedItems) {
        if (checkedItems != null && !checkedItems.isEmpty()) {
            showProgressDialog();

            // The items are copied so the task can remove from its queue without changing the
            // caller's list.
            CopyOnWriteArrayList<ReservationItem> pendingItems = new CopyOnWriteArrayList<ReservationItem>();
            for (ReservationItem item : checkedItems) {
                pendingItems.add(item);
            }

            CopyOnWriteArrayList<ReservationItem> deletedItems = new CopyOnWriteArrayList<ReservationItem>();

            AtomicInteger remainingCount = new AtomicInteger();
            remainingCount.set(pendingItems.size());

            AtomicInteger completedCount = new AtomicInteger();
            completedCount.set(0);

            deleteTask = new DeleteTimersTask(this, pendingItems, completedCount, deletedItems, remainingCount);
            deleteTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);

        } else if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Runs on the UI thread through DeleteFinishedRunnable. Any success syncs only the affected
     * devices and reloads the list. The toast uses the success title when remainingCount is 0 and
     * the error title otherwise, e.g. 3 selected and 2 deleted leaves 1 and shows the error.
     */
    @SuppressWarnings("unchecked")
    protected void onDeleteFinished(CopyOnWriteArrayList<ReservationItem> deleteFinishedItems, int remainingCount) {
        dismissProgressDialog();
        if (actionMode != null) {
            actionMode.finish();
            notifySelectionChanged(false);
        }

        if (deleteFinishedItems.size() > 0) {
            collectDeviceIds(deleteFinishedItems);
            reloadItems();
        }

        int resId = getTitleResId();
        if (remainingCount != 0) {
            resId = getErrorTitleResId();
        }
        showToast(resId);
    }

    /**
     * The edit item is added only if the menu lacks it and is visible only when there are items.
     * The device info item 104 is added once, and only when a Japan scalar device exists.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        deleteMenuItem = menu.findItem(R.id.menu_edit);
        if (deleteMenuItem == null) {
            deleteMenuItem = menu.add(53, R.id.menu_edit, 0, R.string.IDMR_TEXT_DELETE);
        }
        if (items != null) {
            deleteMenuItem.setVisible(!items.isEmpty());
        }

        if ((menu.findItem(104) == null) && (DeviceRecordFilters.hasJapanScalarDevice(getActivity()))) {
            menu.add(53, 104, 0, R.string.IDMR_TEXT_LIVEVIEW_BRAVIASETTINGS);
        }
    }

    /**
     * Always consumes the event. menu_edit opens the action mode unless one is already open, and
     * 104 opens RecDeviceInfoActivity.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (getActivity() == null) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.menu_edit:
                if (actionMode == null) {
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }
                notifySelectionChanged(true);
                break;
            case 104:
                if (getActivity() != null) {
                    final Intent i = new Intent(getActivity(), RecDeviceInfoActivity.class);
                    getActivity().startActivity(i);
                }
                break;
        }
        return true;
    }

	/**
	 * Drives edit mode. Creating the mode turns edit mode on and hides refresh and the footer;
	 * destroying it clears all selections and restores them.
	 */
	private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            notifySelectionChanged(true);
            // Pull-to-refresh is off while editing; reloadItems also refuses to run in edit mode.
            setRefreshEnabled(false);
            setRefreshing(false);

            actionMode = mode;
            if (actionMode != null) {
                actionMode.setTitle(countCheckedItems() + "");
            }

            menu.clear();
            MenuItem item = menu.add(MENU_GROUP_ID, MENU_ITEM_DELETE_ID, 0, R.string.IDMR_TEXT_DELETE);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.icon_delete);
            item.setContentDescription(getActivity().getString(R.string.IDMS_TEXT_BTN_DELETE));

            // Toggles rather than sets, so creating the mode from a non-edit state turns edit mode
            // on.
            setEditMode(!isEditMode());
            notifyDataChanged();

            if (isEditMode()) {
                setBottomBarVisibility(View.GONE);
            }

            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        // Delete with nothing checked just closes the mode. Otherwise it shows the confirmation
        // with the count, and its Yes button starts the delete. Returning false reports the click
        // as unhandled.
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            notifySelectionChanged(true);

            actionMode = mode;
            switch (item.getItemId()) {
                case MENU_ITEM_DELETE_ID:
                    int checkedCount = countCheckedItems();
                    if (checkedCount <= 0) {
                        actionMode.finish();
                        notifySelectionChanged(false);
                    } else {
                        showErrorDialog(getResources().getString(getPaddingMode(), checkedCount));
                    }
                    break;
                default:
                    break;
            }

            return false;
        }

        // actionMode is cleared first so setRefreshEnabled and setRefreshing below apply their
        // arguments instead of forcing refresh off. The spinner comes back if a load is still
        // running.
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            setEditMode(false);
            notifyDataChanged();

            for (final ReservationItem item : items) {
                item.setSelected(false);
            }
            notifySelectionChanged(false);

            notifySelectionChanged(false);
            setBottomBarVisibility(View.VISIBLE);
            setRefreshEnabled(true);

            if (isLoading()) {
                setRefreshing(true);
            }

        }

        // While an action mode is open the layout stays disabled whatever the argument; with no
        // refresh layout nothing happens.
        void setRefreshEnabled(boolean isRefeshable) {
            if (refreshLayout != null) {
                if (actionMode != null) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(isRefeshable);
                }
            }
        }

        // Same gating as setRefreshEnabled: an open action mode always stops the spinner.
        void setRefreshing(boolean isRefreshing) {
            if (refreshLayout != null) {
                if (actionMode != null) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(isRefreshing);
                }
            }
        }
	};

	/**
	 * Collects the distinct device UUIDs (getEndText()) of the deleted items in first-seen order.
	 * For example, items on devices A, B, A give [A, B], which are synced with no failed devices.
	 */
	private void collectDeviceIds(CopyOnWriteArrayList<ReservationItem> items) {
        List<String> deviceIds = new ArrayList<String>();
        for (ReservationItem ri : items) {
            if (!deviceIds.contains(ri.getEndText())) {
                deviceIds.add(ri.getEndText());
            }
        }
        onDevicesReady(deviceIds, null);
    }

	/**
	 * Opened from the progress dialog's not-yet button or its back/cancel. It calls requestCancel
	 * on the task first. Yes cancels the task, while not-yet or dismissing calls releaseLatch and
	 * shows the progress dialog again.
	 */
	private void showCancelDialog() {
        deleteTask.requestCancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.IDMS_MSG_CONFIRM_CANCEL_REQUEST);
        builder.setPositiveButton(R.string.IDMR_TEXT_YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteTask.cancel(true);
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_NOT_YET, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteTask.releaseLatch();
                showProgressDialog();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                deleteTask.releaseLatch();
                showProgressDialog();
            }
        });

        AlertDialog dialog = builder.create();
        // A touch outside counts as a cancel, which resumes the deletion like not-yet.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The dialog is created once and its listeners are set again on each call. Back and the
     * not-yet button both open the cancel confirmation, while outside touches are ignored. If the
     * fragment is detached before the first creation, nothing is shown.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            if (getActivity() == null) {
                return;
            } else {
                progressDialog = DialogFactory.create(getActivity());
            }
            progressDialog.setMessage(getActivity().getText(R.string.IDMR_TEXT_DELETING_RESERVATION_PLEASWAIT));
        }
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.IDMR_TEXT_NOT_YET), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                showCancelDialog();
            }
        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showCancelDialog();
            }
        });
        progressDialog.show();
    }

    /**
     * Dismisses only if the dialog exists and is showing, so calling it when no delete ran does
     * nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A confirmation that cannot be cancelled. Yes dismisses it and starts deleting; not-yet just
     * closes it and keeps edit mode and the selections.
     */
    private void showErrorDialog(final String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.IDMR_TEXT_YES, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface d, final int whichButton) {
            	dialog.dismiss();

            	// Selections are read at confirm time, not when the dialog was opened.
            	startDeleteTask(collectCheckedItems());
            }
        });

        builder.setNegativeButton(R.string.IDMR_TEXT_NOT_YET, null);

        dialog = builder.create();
        dialog.show();

    }

    /**
     * Counts selected items across the whole list, not only the visible rows; this number is used
     * as the action mode title.
     */
    private int countCheckedItems() {
        int count = 0;
        for (ReservationItem item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    private List<ReservationItem> collectCheckedItems() {
        List<ReservationItem> checkedItems = new ArrayList<ReservationItem>();
        for (ReservationItem item : items) {
            if (item.isSelected()) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    /**
     * Registers a device listener that refreshes rows when a scalar-record-capable device is found
     * or lost. It also starts a SyncRefresher that posts notifyDataChanged through the handler.
     * onPause undoes both.
     */
    @Override
    public void onResume() {
        super.onResume();

        vibrator = (Vibrator) getActivity().getSystemService(Activity.VIBRATOR_SERVICE);

        TvSideView app = (TvSideView) getActivity().getApplication();
        app.getConnectionHelper().setDeviceListener(new DeviceDetectionAssistant.DeviceListener() {

            @Override
            public void onRegisteredDeviceFound(String ipAddress) {
                onDeviceChanged(ipAddress);
            }

            @Override
            public void onRegisteredDeviceLost(String ipAddress) {
                onDeviceChanged(ipAddress);
            }

            private void onDeviceChanged(String ipAddress) {
                if (getActivity() == null) {
                    return;
                }
                // The record is looked up by the reported ipAddress string; other devices cause no
                // refresh.
                DeviceRecord device = ((TvSideView) getActivity().getApplication()).getRemoteClientManager().getRecord(ipAddress);
                if (DeviceRecordFilters.isScalarRecordCapable(device)) {
                    notifyDataChanged();
                }
            }

        });
        refresher = new SyncRefresher(handler, new Runnable() {
            public void run() {
                notifyDataChanged();
            }
        });
        refresher.start();
    }

    /**
     * Cancels the refresher and clears the connection helper's device listener, which replaces the
     * one set in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        refresher.cancel();
        TvSideView app = (TvSideView) getActivity().getApplication();
        app.getConnectionHelper().setDeviceListener(null);
    }

    /**
     * Ends any open action mode so edit mode does not carry over after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Skipped in edit mode so a reload cannot replace the items the user is selecting;
     * onDeleteFinished finishes the action mode before it reloads.
     */
    public void reloadItems() {
        if (isEditMode()) {
            return;
        }

        super.reloadItems();
    }

}
