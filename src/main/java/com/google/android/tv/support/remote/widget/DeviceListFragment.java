/*
 * Shows the devices found by discovery as a list sorted by name, and swaps the list for a message
 * overlay when discovery is impossible or nothing has been found. The host activity must implement
 * Listener, and the adapter built in onAttach must exist before onCreateView wires it to the
 * ListView. onStart creates the Discoverer, onResume registers for network broadcasts and starts
 * discovery, and onPause then onStop undo these steps in reverse order. HubDiscoveryListener edits
 * the shared mHubList through the adapter, then calls updateErrorStates and the Listener. The
 * delayed mErrorTimer and the network receiver call updateErrorStates as well.
 */
package com.google.android.tv.support.remote.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.tv.support.remote.R;
import com.google.android.tv.support.remote.core.NetworkHelper;
import com.google.android.tv.support.remote.discovery.DeviceInfo;
import com.google.android.tv.support.remote.discovery.Discoverer;
import com.google.android.tv.support.remote.discovery.Discoverer.DiscoveryListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Fragment to display a list of available ATVs registered with a discovery
 * service.
 */
public class DeviceListFragment extends Fragment {
    private static final String TAG = "ATVRemote.HubListFragment";
    private static final boolean DEBUG = false;

    /**
     * Interface that should be implemented by Activities that contain this Fragment
     */
    public interface Listener {
        /** Called when the user has selected a device to connect to. */
        public void onDeviceSelected(DeviceInfo device);
        /** Called when the network does not allow discovery. */
        public void onNoConnectivity();
        /** Called when there are no devices in range. */
        public void onNoDevices();
        /** Called when the list of devices has been updated */
        public void onDevicesUpdated();
    }

    // Data members
    private static final long IGNORE_INTENT_DELAY = 200;
    /**
     * Milliseconds after onResume before mErrorTimer re-checks state, so the "no devices" message
     * only appears once discovery has had this long to find something.
     */
    private static final long ERROR_DELAY = 4000;

    private RelativeLayout mErrorOverlay;
    private TextView mErrorMessage;
    private Discoverer mDiscoverer;
    private ListView mHubListView;

    private boolean mShowView = true;

    Listener mListener;
    /**
     * The adapter wraps this same list, so adapter add and sort change it, and onDeviceLost
     * removes from it directly before calling notifyDataSetChanged.
     */
    ArrayList<DeviceInfo> mHubList = new ArrayList<DeviceInfo>();
    ArrayAdapter<DeviceInfo> mHubAdapter;

    private final HubDiscoveryListener mDiscoveryListener = new HubDiscoveryListener(this);
    /**
     * Bound to the main looper; it runs mErrorTimer and is passed to startDiscovery.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mErrorTimer = new Runnable() {
        @Override
        public void run() {
            updateErrorStates();
        }
    };

    /**
     * Reset in onResume. Registering for CONNECTIVITY_ACTION, a sticky broadcast, delivers the
     * current state at once, and onResume has already checked that state itself.
     */
    long mStartTime = System.currentTimeMillis();
    private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts within IGNORE_INTENT_DELAY of resume are dropped: with the 200 ms limit,
            // one at 150 ms is ignored and one at 250 ms triggers a re-check.
            if ((System.currentTimeMillis() - mStartTime) > IGNORE_INTENT_DELAY) {
                updateErrorStates();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without Listener fails here, and the exception is rethrown with the
            // activity's name.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectListener");
        }

        // The -1 layout id is never used for inflation, because getView is overridden and inflates
        // list_item_hub itself.
        mHubAdapter = new ArrayAdapter<DeviceInfo>(activity, -1, mHubList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is, and only a missing one is inflated.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = LayoutInflater.from(getActivity());
                    v = vi.inflate(R.layout.list_item_hub, parent, false);
                }

                // The cast requires the root of list_item_hub to be a LinearLayout.
                TextView hubName = (TextView)
                        ((LinearLayout) v).findViewById(R.id.list_item_hub);
                hubName.setText(getItem(position).getName());
                return v;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hub_list, container, false);

        mHubListView = (ListView) v.findViewById(R.id.hubs);

        mHubListView.setAdapter(mHubAdapter);
        mHubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo selection = mHubAdapter.getItem(position);
                // Passes the device at the clicked row to the host, in the sorted order the
                // adapter holds.
                mListener.onDeviceSelected(selection);
            }
        });

        // If the fragment was not shown previously hide it
        v.setVisibility(mShowView ? View.VISIBLE : View.GONE);

        // Setup the overlay to display status
        mErrorOverlay = (RelativeLayout) v.findViewById(R.id.error_overlay);
        mErrorMessage = (TextView) v.findViewById(R.id.error_message);

        Button wifiSettings = (Button) v.findViewById(R.id.wifi_settings_button);
        wifiSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new Discoverer is made on each start and nulled in onStop, so restartDiscovery and the
        // pause steps only work between onStart and onStop.
        mDiscoverer = new Discoverer(getActivity());
    }

    @Override
    public void onStop() {
        mDiscoverer.destroy();
        mDiscoverer = null;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listen for wifi supplicant events indicating a connection state change
        mStartTime = System.currentTimeMillis();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mWifiChangeReceiver, filter);

        // Clears any overlay from an earlier session, then shows the no-wifi message only if
        // discovery is impossible right now.
        dismissErrorScreen();

        if (!NetworkHelper.canDiscover(getActivity())) {
            showErrorScreen(R.string.no_wifi_message);
            mListener.onNoConnectivity();
        }
        // Runs once per resume; onPause removes it, so it cannot fire while paused.
        mHandler.postDelayed(mErrorTimer, ERROR_DELAY);

        restartDiscovery();
    }

    @Override
    public void onPause() {
        mDiscoverer.stopDiscovery();
        getActivity().unregisterReceiver(mWifiChangeReceiver);
        mHandler.removeCallbacks(mErrorTimer);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void restartDiscovery() {
        // Empties the list and tells the host before restarting, so devices from the previous
        // session are not shown.
        mHubList.clear();
        mHubAdapter.notifyDataSetChanged();
        mListener.onDevicesUpdated();

        // Stopping first ends any running session before a new one starts with the same listener.
        mDiscoverer.stopDiscovery();
        mDiscoverer.startDiscovery(mDiscoveryListener, mHandler);
    }

    /**
     * Checks are ordered: no connectivity wins even when devices are listed, then a non-empty list
     * hides the overlay. For example, with wifi up and zero devices, empty_message is shown and
     * onNoDevices is called.
     */
    final void updateErrorStates() {
        if (!NetworkHelper.canDiscover(getActivity())) {
            showErrorScreen(R.string.no_wifi_message);
            mListener.onNoConnectivity();
        } else if (mHubAdapter != null && mHubAdapter.getCount() > 0) {
            dismissErrorScreen();
        } else {
            showErrorScreen(R.string.empty_message);
            mListener.onNoDevices();
        }
    }

    /**
     * Requires onCreateView to have run, since it uses the overlay and list views set there.
     */
    private void showErrorScreen(int id) {
        mErrorMessage.setText(getString(id));
        mHubListView.setVisibility(View.GONE);
        mErrorOverlay.setVisibility(View.VISIBLE);
    }

    private void dismissErrorScreen() {
        mErrorOverlay.setVisibility(View.GONE);
        mHubListView.setVisibility(View.VISIBLE);
    }

    /**
     * Orders devices by name with the default-locale Collator, so ordering follows locale rules
     * rather than raw character codes.
     */
    final Comparator<DeviceInfo> mComparator = new Comparator<DeviceInfo>() {
        Collator mCollator = Collator.getInstance();

        @Override
        public int compare(DeviceInfo lhs, DeviceInfo rhs) {
            return mCollator.compare(lhs.getName(), rhs.getName());
        }
    };

    /**
     * A static class holding an explicit reference, so every callback reaches the fragment's list,
     * adapter and listener through that field.
     */
    static class HubDiscoveryListener extends DiscoveryListener {
        final DeviceListFragment fragment;

        HubDiscoveryListener(DeviceListFragment f) {
            fragment = f;
        }

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDeviceFound(DeviceInfo hubInfo) {
            // Uses DeviceInfo equality, so a device reported twice is added only once.
            if (!fragment.mHubList.contains(hubInfo)) {
                fragment.mHubAdapter.add(hubInfo);

                // Sort the hub list
                fragment.mHubAdapter.sort(fragment.mComparator);
                fragment.mHubAdapter.notifyDataSetChanged();

                // Let the system know we found one, and update state of things
                fragment.updateErrorStates();
                fragment.mListener.onDevicesUpdated();
            }
        }

        @Override
        public void onDeviceLost(DeviceInfo hubInfo) {
            // Remove the lost hub from the display list
            if (fragment.mHubList.remove(hubInfo)) {
                // Nothing happens if the device was not in the list, because remove returned
                // false.
                fragment.mHubAdapter.notifyDataSetChanged();
                fragment.updateErrorStates();
                fragment.mListener.onDevicesUpdated();
            }
        }

        /**
         * A failure here changes nothing, so the overlay is updated only by mErrorTimer and
         * network broadcasts.
         */
        @Override
        public void onStartDiscoveryFailed(int errorCode) {
            // Nothing to do here right now
        }

        @Override
        public void onDiscoveryStopped() {
        }
    }
}
