/*
 * Lists FM tuner entries from devices that support service type 33, using a cursor adapter whose
 * progress view stands in as the empty view while loading. On each onStart a shared runnable is
 * posted to the UI thread, and device add or remove events schedule a data-changed runnable the
 * same way. Tapping a row opens a confirmation dialog, and confirming starts a RadioTuner for that
 * row's uuid and object ID. The refresh menu item spins an animated action view while loading and
 * passes the compatible devices to UpdateSequence.a. The list and adapter live from setupView to
 * onDestroyView, and the detection holder and registry from onActivityCreated to onDestroy.
 */
package com.draratro.tvsideview.functions.fmtuner;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.infoserver.DeviceRecordFilter;
import com.draratro.tvsideview.common.servicedata.DataSetRegistry;
import com.draratro.tvsideview.common.servicedata.DeviceDetectionHolder;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;

import java.util.ArrayList;
import java.util.List;

public class FmTunerFragment extends FunctionFragment implements AdapterView.OnItemClickListener,
        DeviceDetectionAssistant.DeviceDetectionListener {

    private static final String TAG = FmTunerFragment.class.getSimpleName();

    /**
     * Service type passed to DeviceDetectionHolder, DeviceRecordFilter and RadioTuner alike.
     */
    private static final int SERVICE_TYPE = 33;

    ListView listView;

    CursorAdapter adapter;

    DataSetRegistry dataManager;

    /**
     * Set outside this class; onStop unregisters it from dataManager and nulls it, so a second
     * onStop does nothing.
     */
    DataSetObserver dataObserver;

    DeviceDetectionHolder deviceDetection;

    private MenuItem refreshItem;
    private Animation refreshAnimation;

    /**
     * One runnable instance, posted again on every onStart.
     */
    private final Runnable loadRunnable = new DataChangedTask(this);

    /**
     * Static forwarders that let the helper classes in this package call the private tuneChannel
     * and setRefreshing.
     */
    static void access$6200(FmTunerFragment fragment, String uuid, String objectId) {
        fragment.tuneChannel(uuid, objectId);
    }

    static void access$6300(FmTunerFragment fragment, boolean onRefreshing) {
        fragment.setRefreshing(onRefreshing);
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        super.setupView(view, savedInstanceState);

        setupList(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        TvSideView tv = (TvSideView) activity.getApplicationContext();
        dataManager = tv.getDataSetRegistry();

        deviceDetection = new DeviceDetectionHolder(getActivity(), dataManager, SERVICE_TYPE);

        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // runOnUiThread runs the task at once when called on the UI thread, as here, and posts it
        // otherwise.
        getActivity().runOnUiThread(loadRunnable);
    }

    @Override
    public void onStop() {
        TvSideView tv = (TvSideView) getActivity().getApplication();
        // The detection listener is cleared so that add or remove events stop reaching this
        // fragment after it stops.
        tv.getDeviceDetectionAssistant().setListener((DeviceDetectionAssistant.DeviceDetectionListener) null);

        deviceDetection.stop();

        if (dataObserver != null) {
            dataManager.unregisterObserver(dataObserver);
            dataObserver = null;
        }
        setRefreshing(false);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        releaseList();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        if (deviceDetection != null) {
            deviceDetection.release();
            deviceDetection = null;
        }

        dataManager = null;

        super.onDestroy();
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected String getFunctionId() {
        return "service:sony.com:tvsideview:fmtuner";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.radio_fragment;
    }

    @Override
    protected int getLayerLevel() {
        return 1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The order is one less than the small menu order, which places refresh ahead of items
        // that use that order.
        MenuItem menuRefresh = menu.add(Menu.NONE, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_small) - 1, com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);
        menuRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        refreshItem = menu.findItem(R.id.menu_id_refresh);
        refreshItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_refresh_white);

        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);

        // If loading is already under way when the menu is built, the spinner starts at once;
        // getView must be non-null here.
        View progress = getView().findViewById(com.draratro.beamly.R.id.progress);
        if (progress.isShown()) {
            refreshItem.setActionView(R.layout.action_bar_refresh);
            refreshItem.getActionView().startAnimation(refreshAnimation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_id_refresh:
                // Only refresh is reported as handled; other items return false so other handlers
                // can process them.
                refresh();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onDestroyOptionsMenu() {
        // The spinner is stopped while refreshItem is still set, because setRefreshing does
        // nothing once it is null.
        setRefreshing(false);
        refreshItem = null;
        refreshAnimation = null;
    }

    @Override
    public void onDeviceAdded(String deviceId) {
        notifyDataChanged();
    }

    @Override
    public void onDeviceRemoved(String deviceId) {
        notifyDataChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        showTuneDialog(cursor);
    }

    private void showTuneDialog(Cursor cursor) {
        if (listView != null) {
            // The list is disabled while the dialog is up, so a second row cannot be chosen.
            listView.setEnabled(false);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The uuid and object ID are read out now, because the adapter may swap or close
                // this cursor before the user confirms.
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                String objectId = cursor.getString(cursor.getColumnIndex("object_id"));

                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(com.draratro.beamly.R.string.IDMR_TEXT_CONFIRM_TUNE_CHANNEL)
                        .setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new TuneConfirmListener(this, uuid, objectId))
                        .setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new TuneCancelListener(this))
                        .setOnCancelListener(new TuneDismissListener(this))
                        .create();
                // Cancelling by BACK or by an outside touch goes to TuneDismissListener, not to
                // the negative button's listener.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    private void tuneChannel(String uuid, String objectId) {
        // Does nothing once the view has been destroyed, which releaseList marks by nulling
        // listView.
        if (listView != null) {
            listView.setEnabled(false);
            new RadioTuner(getActivity(), SERVICE_TYPE, uuid, objectId,
                    new TuneCallback(this)).start();
        }
    }

    final void showLoading() {

        // The spinner starts only if the options menu exists; before that, onCreateOptionsMenu
        // checks the progress view instead.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.action_bar_refresh);
            refreshItem.getActionView().startAnimation(refreshAnimation);
        }

        View v = getView();
        if (v != null) {
            View empty = v.findViewById(R.id.empty);
            empty.setVisibility(View.GONE);

            View progress = v.findViewById(com.draratro.beamly.R.id.progress);
            listView.setEmptyView(progress);

            // Clearing the cursor empties the list, so the progress view set just above becomes
            // visible.
            adapter.changeCursor(null);
        }
    }

    /**
     * The result is marshalled to the UI thread, and it is dropped if the fragment is no longer
     * attached to an activity.
     */
    final void onSearchFinished() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SearchFinishedRunnable(this));
        }
    }

    private void setRefreshing(boolean onRefreshing) {
        if (refreshItem != null) {
            // Any current action view is removed first, so calling this with true twice restarts a
            // single spinner instead of stacking them.
            if (refreshItem.getActionView() != null) {
                refreshItem.getActionView().clearAnimation();
                refreshItem.setActionView(null);
            }
            if (onRefreshing) {
                refreshItem.setActionView(R.layout.action_bar_refresh);
                refreshItem.getActionView().startAnimation(refreshAnimation);
            }
        }
    }

    private void refresh() {
        Logger.debug(TAG, "refresh");
        List<DeviceRecord> devices = getCompatibleDevices();
        UpdateSequence.a(getActivity(), devices, new RefreshUpdateCallback(this));
    }

    final void resetView() {
        // The loading state is shown before the search starts, so results that arrive never land
        // on an old list.
        showLoading();

        if (deviceDetection != null) {
            deviceDetection.startSearch();
        }
    }

    /**
     * Keeps records using the UNR or SCALAR protocol whose DeviceRecordFilter supports
     * SERVICE_TYPE; returns an empty list when no activity is attached.
     */
    final List<DeviceRecord> getCompatibleDevices() {

        List<DeviceRecord> devices = new ArrayList<DeviceRecord>();
        if (getActivity() != null) {
            final List<DeviceRecord> clientDevices = ((TvSideView) getActivity().getApplication())
                    .getDeviceRecordManager()
                    .getRecordsByProtocol(ClientType.ClientProtocol.UNR, ClientType.ClientProtocol.SCALAR);

            for (DeviceRecord rec : clientDevices) {
                DeviceRecordFilter filter = new DeviceRecordFilter(rec);
                if (filter.isSupported(SERVICE_TYPE)) {
                    devices.add(rec);
                }
            }

        }

        return devices;
    }

    /**
     * Device callbacks may come from other threads, so the update is posted to the UI thread.
     */
    final void notifyDataChanged() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new NotifyDataRunnable(this));
        }
    }

    private void setupList(View root) {
        // The adapter starts with no cursor, so the progress view shows until data arrives.
        adapter = new RadioCursorAdapter(getActivity(), null, 0);

        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        View progress = root.findViewById(com.draratro.beamly.R.id.progress);
        listView.setEmptyView(progress);
    }

    private void releaseList() {
        listView = null;

        // The cursor is detached from the adapter before the adapter reference is dropped.
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
    }

}
