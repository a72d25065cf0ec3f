/*
 * Lists Wi-Fi Direct peers reported by the app's connection manager so the user can pick one to
 * register. The fragment registers itself as a listener on attach and removes itself on detach.
 * Each resume or refresh tap starts a search: spinner, searching flag, manager search call, a
 * background runnable, then an empty-view update. Results arrive through onDevicesFound and are
 * passed to a runnable on the UI thread. The searching flag, the devices list,
 * stopRefreshAnimation, updateEmptyView and hasDeviceListChanged are package-visible, so the
 * helper objects built with this fragment can reach them.
 */
package com.draratro.tvsideview.newsettings.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.wifidirect.ConnectionListener;
import com.draratro.tvsideview.common.connection.wifidirect.ConnectionManager;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.help.HelpUrlProvider;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NotYetRegisteredWifiDirectDeviceListFragment extends SherlockFragment implements ConnectionListener {
    private static final String TAG = NotYetRegisteredWifiDirectDeviceListFragment.class.getSimpleName();

    /**
     * Null until onCreateOptionsMenu runs, so every spinner helper checks it before use.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set true by startSearch; while true, updateEmptyView keeps the not-found text hidden and
     * onCreateOptionsMenu restarts the spinner.
     */
    boolean searching = false;

    /**
     * The same list instance backs the adapter, so changes to it show after notifyDataSetChanged.
     */
    final List<WifiP2pDevice> devices = new ArrayList<WifiP2pDevice>();

    private DeviceListAdapter deviceAdapter;

    private TextView notFoundText;

    /**
     * Resolved lazily and cached by getConnectionManager.
     */
    private ConnectionManager connectionManager;

    /**
     * One runnable instance; startSearch runs it on a new Thread each time.
     */
    private final Runnable searchRunnable = new SearchRunnable2(this);

    static final Long TIMEOUT_MS = 10000L;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        registerListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterListener();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        // Clears the container before inflating; attachToRoot is false because the framework adds
        // the returned view itself.
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        View view = inflater.inflate(R.layout.wifi_direct_device_list, viewGroup, false);

        deviceAdapter = new DeviceListAdapter(getActivity(), R.layout.ui_common_list_1_line_e, devices);
        ListView listView = (ListView) view.findViewById(R.id.device_list_view);
        notFoundText = (TextView) view.findViewById(R.id.devices_not_found_text);
        // Hidden at first; updateEmptyView decides its visibility once a search state exists.
        notFoundText.setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.section_header_text)).setText(R.string.IDMR_TEXT_WIFI_DIRECT_DEVICE);

        ((TextView) view.findViewById(R.id.description)).setText(R.string.IDMR_TEXT_MSG_WIFI_DIRECT_DEVICE);

        setupHelpLink((TextView) view.findViewById(R.id.wifi_direct_help_link));


        listView.setAdapter(deviceAdapter);
        setActionBarTitle(R.string.IDMR_TEXT_REGIST_DEVICE);
        setHasOptionsMenu(true);

        listView.setOnItemClickListener(new DeviceItemClickListener(this));

        return view;
    }

    /**
     * The pattern is compiled from the link text itself, so the whole text becomes the link. The
     * default colour is reapplied to the text before Linkify runs. If no installed activity can
     * view the help URL, the link is hidden.
     */
    private void setupHelpLink(TextView helpLink) {
        String helpString = getString(R.string.IDMR_TEXT_MORE_INFO);
        helpLink.setText(helpString);
        helpLink.setTextColor(helpLink.getTextColors().getDefaultColor());
        Pattern pattern = Pattern.compile(helpString);

        String helpUrl = HelpUrlProvider.getWifiDirectHelpUrl();

        // Passes helpUrl as the scheme prefix, no match filter, and HelpLinkListener as the
        // transform filter.
        Linkify.addLinks(helpLink, pattern, helpUrl, null, new HelpLinkListener(this, helpUrl));
        // When detached, the resolver check is skipped and the link stays visible.
        if (getActivity() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && list.size() != 0) {
                return;
            }
            // No app can open the help URL, so hide the link
            helpLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Drops items added by the activity or other fragments, so only the refresh item shows.
        menu.clear();
        Logger.debug(TAG, "onCreateOptionsMenu");
        refreshMenuItem = menu.add(0, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_small), R.string.IDMR_TEXT_UPDATE);
        refreshMenuItem
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshMenuItem.setIcon(R.drawable.ic_actionbar_refresh_black);
        // startSearch in onResume can run before this menu item exists, and then no spinner
        // starts. Starting it here while a search runs restores the spinner once the menu is built.
        if (searching) {
            startRefreshAnimation();
        }
        super.onCreateOptionsMenu(menu, menuInflater);

    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.debug(TAG, "onDestroyOptionsMenu");
        super.onDestroyOptionsMenu();
        // Clears the spinner so no animated action view outlives the menu.
        if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_id_refresh:
            startSearch();
            break;
        default:
            break;
        }

        // Reports every item as handled, even unknown ids.
        return true;
    }

    /**
     * Shows not-found only when no search is running and the list is empty. For example, searching
     * with 0 devices keeps it hidden, and idle with 0 devices shows it. Both branches refresh the
     * adapter.
     */
    final void updateEmptyView() {
        if (searching) {
            notFoundText.setVisibility(View.GONE);
            deviceAdapter.notifyDataSetChanged();
        } else {
            if (devices.isEmpty()) {
                notFoundText.setVisibility(View.VISIBLE);
            } else {
                notFoundText.setVisibility(View.GONE);
            }
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen starts a fresh search.
        startSearch();
    }

    /**
     * Sets searching before updateEmptyView, so the not-found text is hidden while the search
     * runs.
     */
    private void startSearch() {
        Logger.debug(TAG, "call searchDeviceAdditionally");
        startRefreshAnimation();
        searching = true;
        requestDeviceSearch();
        new Thread(searchRunnable).start();
        updateEmptyView();
    }

    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            // The spinner view is created lazily, and the rotation animation is loaded again on
            // each call.
            if (refreshMenuItem.getActionView() == null) {
                refreshMenuItem.setActionView(R.layout.action_bar_refresh);
            }
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
            refreshMenuItem.getActionView().startAnimation(anim);
        }
    }

    final void stopRefreshAnimation() {
        if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
            refreshMenuItem.getActionView().clearAnimation();
            // Removing the action view brings back the plain refresh icon.
            refreshMenuItem.setActionView(null);
        }
    }

    private void requestDeviceSearch() {
        Logger.debug(TAG, "Search started for devices");
        // Does nothing when no manager can be resolved.
        if (getConnectionManager() != null) {
            getConnectionManager().searchDevices();
        }
    }

    private void setActionBarTitle(final int resId) {

        // The title is only set when the host is a Sherlock activity.
        if (getActivity() instanceof SherlockFragmentActivity) {
            ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle(resId);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Clears the activity's in-progress flag for every result. The activity finishes only for
        // the exact request and result code pair; all other results just go to super.
        ActivityHelper.setInProgress(getActivity(), false);
        if (requestCode == 0x2000 && resultCode == 0x5000) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(14)
    @Override
    public void onDevicesFound(final List<WifiP2pDevice> devices) {
        // Results that arrive after detach are dropped.
        if (getActivity() == null) {
            return;
        }

        final TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        if (tvSideView == null) {
            return;
        }
        // Adapter and views are only touched inside the runnable posted to the UI thread.
        getActivity().runOnUiThread(new DevicesFoundRunnable(this, devices, tvSideView));

    }

    private void registerListener() {
        getConnectionManager().addListener(this, TAG);
    }

    private void unregisterListener() {
        getConnectionManager().removeListener(TAG);
    }

    private ConnectionManager getConnectionManager() {
        // Stays null while detached or when the application is not TvSideView, so the lookup is
        // retried on the next call.
        if (connectionManager == null && getActivity() != null && getActivity().getApplication() instanceof TvSideView) {
            TvSideView tvSideView = (TvSideView) getActivity().getApplication();
            if (tvSideView != null) {
                connectionManager = tvSideView.getConnectionManager();
            }
        }
        return connectionManager;
    }

    @TargetApi(14)
    final boolean hasDeviceListChanged(final List<WifiP2pDevice> newDevices) {
        if (newDevices.size() != devices.size()) {
            return true;
        }
        boolean isSame;
        for (WifiP2pDevice newdevice : newDevices) {
            isSame = false;
            for (WifiP2pDevice device : devices) {
                isSame = device.deviceAddress.equals(newdevice.deviceAddress) && device.deviceName.equals(newdevice.deviceName) ? true : isSame;
            }
            if (!isSame) {
                return true;
            }
        }
        return false;
    }
}
