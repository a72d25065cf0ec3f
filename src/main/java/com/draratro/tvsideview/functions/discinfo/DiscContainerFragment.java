/*
 * Fragment listing disc information, one view per device record, with a refresh button and an
 * embedded PelneRa mini remote. onStart builds the DiscInfo list; onResume redraws it and manages
 * the refresh spinner. The refresh item runs ConnectSequence with this fragment as listener;
 * connected devices are passed to requestDeviceUpdate, which starts DiscInfoLoader and marks the
 * matching entry as loading. Device callbacks find the DiscInfo whose device id matches, update
 * it, re-check whether loading is finished and rebuild the list views.
 */
package com.draratro.tvsideview.functions.discinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.discinfo.DiscInfo;
import com.draratro.tvsideview.common.discinfo.DiscInfoIconListener;
import com.draratro.tvsideview.common.discinfo.DiscInfoListener;
import com.draratro.tvsideview.common.discinfo.DiscInfoLoader;
import com.draratro.tvsideview.common.response.ResponseCode;
import com.draratro.tvsideview.common.state.DeviceState;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.datadisc.DataDiscFragment;
import com.draratro.tvsideview.functions.pelnera.PelneRa;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.sequence.ConnectListener;
import com.draratro.tvsideview.ui.sequence.ConnectResult;
import com.draratro.tvsideview.ui.sequence.ConnectSequence;
import com.draratro.tvsideview.ui.sequence.ConnectStatus;

import java.util.ArrayList;
import java.util.List;

public class DiscContainerFragment extends FunctionFragment implements DiscInfoListener, DiscInfoIconListener, ConnectListener {

    /**
     * Null until onCreateOptionsMenu; the animation helpers check for null so they can run before
     * the menu exists.
     */
    private MenuItem refreshItem;
    private PelneRa pelneRa;

    LinearLayout discListLayout;

    /**
     * Built in onStart and rebuilt by getDeviceRecords; every callback iterates it, so it must be
     * set before any device callback arrives.
     */
    List<DiscInfo> discs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);

        discListLayout = (LinearLayout) view.findViewById(R.id.disc_list);

        // The mini remote is initialized here, hidden in onDestroyView and released in onDestroy.
        pelneRa = (PelneRa) view.findViewById(R.id.mini_remote);
        pelneRa.initialize();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        discs = DiscInfoUtil.createDiscInfoList(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner is started unconditionally and stopRefreshIfDone then stops it at once
        // unless some entry is still loading.
        startRefreshAnimation();
        updateDiscList();
        stopRefreshIfDone();
        // Syncs the mini remote with a DataDiscFragment that set itself as target, if any.
        updateFromTargetFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        pelneRa.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        pelneRa.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.disc_list_fragment;
    }

    @Override
    protected int getFragmentType() {
        return 1;
    }

    @Override
    protected String getServiceType() {
        return "service:sony.com:tvsideview:discinfo";
    }

    @Override
    public void onDeviceStateChanged(DeviceRecord did, DeviceState state, ResponseCode cause) {
        // A Forbidden cause is handed to DiscInfoUtil first; the matching entry is still updated
        // and the list redrawn afterwards.
        if (cause == ResponseCode.Forbidden) {
            DiscInfoUtil.handleForbidden(getActivity(), did);
        }

        for (DiscInfo disc : discs) {
            // Matching is by device id, and only the first matching entry is updated.
            if (disc.getDeviceRecord().getDeviceId().equals(did.getDeviceId())) {
                disc.setDeviceState(state);
                disc.setResponseCode(cause);
                break;
            }
        }

        stopRefreshIfDone();
        updateDiscList();
    }

    @Override
    public void onDeviceRemoved(DeviceRecord did) {
        for (DiscInfo disc : discs) {
            if (disc.getDeviceRecord().getDeviceId().equals(did.getDeviceId())) {
                // Only the response code is reset to Unknown; the entry's device state stays as it
                // was.
                disc.setResponseCode(ResponseCode.Unknown);
                break;
            }
        }

        stopRefreshIfDone();
        updateDiscList();
    }

    @Override
    public void onDeviceIconLoaded(DeviceRecord did, Drawable drawable) {
        // A null icon changes nothing and does not trigger a redraw.
        if (drawable != null) {
            for (DiscInfo disc : discs) {
                if (disc.getDeviceRecord().getDeviceId().equals(did.getDeviceId())) {
                    disc.setIcon(drawable);
                    break;
                }
            }

            updateDiscList();
        }
    }

    @Override
    public void onDeviceConnected(DeviceRecord did) {
        requestDeviceUpdate(did);
    }

    @Override
    public void onDeviceListChanged(List<ConnectResult> connectedDevices) {
        for (ConnectResult deviceInfo : connectedDevices) {
            // Entries with any other status are skipped, so only initialized devices are reloaded.
            if (deviceInfo.status == ConnectStatus.Initialized) {
                requestDeviceUpdate(deviceInfo.device);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Order is one below menu_order_small so this item sorts ahead of items using that order
        // value.
        refreshItem = menu.add(0, R.id.menu_id_refresh, getResources()
                .getInteger(R.integer.menu_order_small) - 1,
                R.string.IDMR_TEXT_UPDATE);

        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshItem.setIcon(R.drawable.ic_actionbar_refresh_black);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        if (refreshItem != null) {
            if (refreshItem.getActionView() != null) {
                refreshItem.getActionView().clearAnimation();
                // Leaves the item without an action view so the spinner is not kept with a
                // destroyed menu.
                refreshItem.setActionView(null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_id_refresh:
                showDeviceSelection();
                result = true;
                break;
        }

        return result;
    }

    public boolean isPelneRaShown() {
        return pelneRa.isOpened();
    }

    public void closePelneRa() {
        pelneRa.close();
    }

    private void updateDiscList() {
        // Null before initViews has run, in which case nothing is drawn.
        if (discListLayout != null) {
            if (discListLayout.getChildCount() > 0) {
                discListLayout.removeAllViews();
            }

            // Views are always cleared first, so when disc info may not be shown the list ends up
            // empty.
            if (DiscInfoUtil.canShowDiscInfo(getActivity())) {
                for (DiscInfo disc : discs) {
                    discListLayout.addView(DiscInfoUtil.createDiscInfoView(getActivity(), this,
                            disc, this));
                }
            }
        }
    }

    // Keeps the refresh animation running while any device is still loading without a result
    private void stopRefreshIfDone() {
        // Example: states [30 with result, 30 with no result] return early; states [30 with
        // result, 20] stop the spinner. An empty list stops it too.
        for (DiscInfo disc : discs) {
            if (disc.getLoadState() == 30) {
                if (disc.getResult() == null) {
                    return;
                }
            }
        }

        stopRefreshAnimation();
    }

    private void requestDeviceUpdate(DeviceRecord record) {
        startRefreshAnimation();
        // The client is looked up from the application's client manager by the record's device id.
        DiscInfoLoader.load(
                ((TvSideView)getActivity().getApplication()).getClientManager().getClient(
                        record.getDeviceId()),
                record, this);
        for (DiscInfo disc : discs) {
            if (disc.getDeviceRecord().getDeviceId().equals(record.getDeviceId())) {
                // State 30 with the icon cleared marks the entry as loading, which keeps
                // stopRefreshIfDone from stopping the spinner until a result is present.
                disc.setLoadState(30);
                disc.setDeviceRecord(record);
                disc.setIcon((Drawable)null);
                break;
            }
        }
    }

    private void showDeviceSelection() {
        List<DeviceRecord> devices = getDeviceRecords();
        ConnectSequence.start(getActivity(), devices, this);
    }

    private List<DeviceRecord> getDeviceRecords() {
        List<DeviceRecord> devices = new ArrayList<DeviceRecord>();
        // Rebuilds discs from DiscInfoUtil, discarding the load states, icons and results held by
        // the previous list.
        discs = DiscInfoUtil.createDiscInfoList(getActivity(), this);
        for (DiscInfo disc : discs) {
            devices.add(disc.getDeviceRecord());
        }
        return devices;
    }

    private void startRefreshAnimation() {
        // Clears any running spinner first so a repeated start replaces the action view rather
        // than animating two.
        stopRefreshAnimation();

        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.action_bar_refresh);
            Animation animation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.rotate_refresh);
            refreshItem.getActionView().startAnimation(animation);
        }
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            if (refreshItem.getActionView() != null) {
                refreshItem.getActionView().clearAnimation();
                refreshItem.setActionView(null);
            }
        }
    }

    private void updateFromTargetFragment() {
        Fragment parentFragment = getTargetFragment();
        if (parentFragment != null) {
            // Any target fragment of another type is left in place and has no effect.
            if (parentFragment instanceof DataDiscFragment) {
                if (((DataDiscFragment)parentFragment).isPelneRaOpened()) {
                    pelneRa.show();
                } else {
                    pelneRa.hide();
                }
                // Clearing the target makes the mirroring happen once, so later resumes keep the
                // mini remote's own state.
                setTargetFragment(null, 0);
            }
        }
    }
}
