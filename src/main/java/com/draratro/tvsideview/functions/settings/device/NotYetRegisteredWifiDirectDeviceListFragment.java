/*
 * Lists Wi-Fi Direct peers reported by the app-wide WifiDirectManager so the user can pick one to
 * register. The fragment subscribes to the manager under its TAG while attached and unsubscribes
 * on detach. Each resume or refresh press sets searching, spins the refresh icon, asks the manager
 * to search and starts SearchRunnable on a new thread. Results arriving in onDevicesFound are
 * handed to a DeviceListUpdater run on the UI thread. foundDevices is the list shared with the
 * adapter, and updateListVisibility shows the "not found" text only when no search is running and
 * that list is empty.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.wifidirectmanager.WifiDirectManager;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NotYetRegisteredWifiDirectDeviceListFragment extends Fragment implements WifiDirectManager.WifiDirectListener {
    private DeviceListAdapter2 deviceAdapter;

    /**
     * Cached lazily by getWifiDirectManager; it stays null while the host application is not a
     * TvSideView, and the lookup is retried on the next call.
     */
    private WifiDirectManager wifiDirectManager;

    private TextView devicesNotFoundText;

    private MenuItem refreshMenuItem;

    /**
     * 10 * 1000L gives a timeout of 10,000 ms.
     */
    static final Long SEARCH_TIMEOUT_MS = 10 * 1000L;

    private static final String TAG = NotYetRegisteredWifiDirectDeviceListFragment.class.getSimpleName();

    /**
     * Only set to true in this class; it is package-private, so other classes in this package can
     * read or clear it.
     */
    boolean searching = false;

    /**
     * The same list instance is given to the adapter, so any change to it appears once
     * notifyDataSetChanged is called; being final keeps the adapter's reference valid.
     */
    final List<WifiP2pDevice> foundDevices = new ArrayList<WifiP2pDevice>();

    /**
     * One runnable instance is reused, and every search starts it on a fresh Thread.
     */
    private final Runnable searchRunnable = new SearchRunnable(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getWifiDirectManager needs getActivity(), which returns the host only after
        // super.onAttach has run, so the order here matters.
        registerDeviceListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the listener by the same TAG key it was added under.
        unregisterDeviceListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views already in the container are removed so the new layout does not stack on top of an
        // earlier one.
        if (container != null) {
            container.removeAllViews();
        }

        View rootView = inflater.inflate(R.layout.wifi_direct_device_list, container, false);

        deviceAdapter = new DeviceListAdapter2(getActivity(), com.draratro.beamly.R.layout.ui_common_list_1_line_e, foundDevices);
        ListView listView = (ListView) rootView.findViewById(R.id.device_list_view);

        devicesNotFoundText = (TextView) rootView.findViewById(R.id.devices_not_found_text);
        // Stays hidden until a finished search leaves foundDevices empty.
        devicesNotFoundText.setVisibility(View.GONE);

        TextView tex = (TextView) rootView.findViewById(com.draratro.beamly.R.id.section_header_text);
        tex.setText(com.draratro.beamly.R.string.IDMR_TEXT_WIFI_DIRECT_DEVICE);
        tex = (TextView) rootView.findViewById(R.id.description);
        tex.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_WIFI_DIRECT_DEVICE);

        TextView helpLinkText = (TextView) rootView.findViewById(R.id.help_link);
        setupHelpLink(helpLinkText);

        listView.setAdapter(deviceAdapter);

        setActionBarTitle(com.draratro.beamly.R.string.IDMR_TEXT_REGIST_DEVICE);

        // Enable "refresh" menu button
        setHasOptionsMenu(true);

        listView.setOnItemClickListener(new DeviceItemClickListener2(this));

        return rootView;
    }

    private void setupHelpLink(TextView helpLinkText) {
        String moreAbout = getString(com.draratro.beamly.R.string.IDMR_TEXT_MORE_INFO);
        helpLinkText.setText(moreAbout);
        helpLinkText.setTextColor(helpLinkText.getTextColors().getDefaultColor());
        // The pattern is compiled from the label text itself, so the whole label becomes a single
        // link; helpUrl is passed as the scheme and HelpLinkClickListener as the transform filter
        // that shapes the link target.
        Pattern helpLink = Pattern.compile(moreAbout);
        String helpUrl = HelpLinkAddress.getWifiDirectHelpUrl();
        Linkify.addLinks(helpLinkText, helpLink, helpUrl, null, new HelpLinkClickListener(this, helpUrl));

        // Hides the link when no installed activity can handle ACTION_VIEW for the help URL; the
        // check is skipped while detached.
        if (getActivity() != null) {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
            List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(browseIntent, 0);
            if (resolveInfos == null || resolveInfos.size() == 0) {
                helpLinkText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from the activity or an earlier pass from being duplicated.
        menu.clear();
        Logger.debug(TAG, "onCreateOptionsMenu");
        // Show "Refresh" button on the action bar
        refreshMenuItem = menu.add(Menu.NONE, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_small), com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);
        refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshMenuItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_refresh_white);
        // A search started in onResume before the menu existed found refreshMenuItem null and
        // could not animate, so the spin is started here instead.
        if (searching) {
            startRefreshAnimation();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.debug(TAG, "onDestroyOptionsMenu");
        super.onDestroyOptionsMenu();
        if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_id_refresh:
                searchAdditionally();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Cases: searching means the text is hidden; not searching with zero devices shows it; not
     * searching with one or more devices hides it. The adapter is refreshed in every case.
     */
    final void updateListVisibility() {
        if (searching) {
            devicesNotFoundText.setVisibility(View.GONE);
            deviceAdapter.notifyDataSetChanged();
        } else {
            if (foundDevices.isEmpty()) {
                devicesNotFoundText.setVisibility(View.VISIBLE);
            } else {
                devicesNotFoundText.setVisibility(View.GONE);
            }
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new search, including a return from another screen.
        searchAdditionally();
    }

    private void searchAdditionally() {
        Logger.debug(TAG, "call searchDeviceAdditionally");
        // Order: the icon spins, the flag is set, the manager search and the background runnable
        // start, and finally the "not found" text is hidden because searching is now true.
        startRefreshAnimation();
        searching = true;
        startSearch();
        new Thread(searchRunnable).start();
        updateListVisibility();
    }

    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            // The action view swaps the static icon for a layout that can rotate; an existing one
            // is reused.
            if (refreshMenuItem.getActionView() == null) {
                refreshMenuItem.setActionView(R.layout.action_bar_refresh);
            }
            Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
            refreshMenuItem.getActionView().startAnimation(rotation);
        }
    }

    /**
     * Package-private, so other classes in this package can stop the spin and restore the plain
     * icon.
     */
    final void stopRefreshAnimation() {
        if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    private void startSearch() {
        Logger.debug(TAG, "Search started for devices");
        // When the manager is null, only the manager search is skipped; the animation and the
        // runnable thread still start.
        WifiDirectManager networkManager = getWifiDirectManager();
        if (networkManager != null) {
            networkManager.startDeviceSearch();
        }
    }

    private void setActionBarTitle(int resId) {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setTitle(resId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity is unlocked for every result. Only the pair requestCode 8192 with
        // resultCode 20480 finishes the host activity.
        ActivityHelper.setActivityLocked(getActivity(), false);
        if (requestCode == 8192 && resultCode == 20480) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @TargetApi(14)
    public void onDevicesFound(List<WifiP2pDevice> devices) {
        // Results are dropped while detached; otherwise they are posted to the UI thread, because
        // they may arrive on another thread.
        if (getActivity() != null) {
            TvSideView app = (TvSideView) getActivity().getApplication();
            if (app != null) {
                getActivity().runOnUiThread(new DeviceListUpdater(this, devices, app));
            }
        }
    }

    private void registerDeviceListener() {
        WifiDirectManager wManager = getWifiDirectManager();
        wManager.addListener(this, TAG);
    }

    private void unregisterDeviceListener() {
        WifiDirectManager wManager = getWifiDirectManager();
        wManager.removeListener(TAG);
    }

    private WifiDirectManager getWifiDirectManager() {
        if (wifiDirectManager == null) {
            if (getActivity() != null && getActivity().getApplication() instanceof TvSideView && ((TvSideView) getActivity().getApplication()) != null) {
                wifiDirectManager = ((TvSideView) getActivity().getApplication()).getWifiDirectManager();
            }
        }
        return wifiDirectManager;
    }

    // Returns true when the given list differs from the devices currently shown.
    @TargetApi(14)
    final boolean hasDeviceListChanged(List<WifiP2pDevice> list) {
        // A size difference is enough. Otherwise each new device must match some shown device by
        // both address and name. Example: shown [A/"TV"] and new [A/"TV2"] have the same size but
        // no match, so the result is true. New [A, A] against shown [A, B] finds A both times and
        // returns false.
        if (list.size() != foundDevices.size()) {
            return true;
        }
        for (WifiP2pDevice d0 : list) {
            boolean found = false;
            for (WifiP2pDevice d1 : foundDevices) {
                // The inner loop keeps scanning after a match; once found is true it stays true.
                found = d1.deviceAddress.equals(d0.deviceAddress) && d1.deviceName.equals(d0.deviceName) ? true : found;
            }
            if (!found) {
                return true;
            }
        }
        return false;
    }

}
