/*
 * Tracks Wi-Fi connectivity and keeps the discovery engine's search targets in step with the
 * interfaces the WifiInterfaceManager reports. start() begins discovery, registers a broadcast
 * receiver for network-state changes (and Ethernet connectivity in debuggable builds), lists the
 * interfaces once and starts a five-second poll; stop() undoes these. Each connected/disconnected
 * or active/inactive transition re-lists the interfaces and forwards the result to the listener
 * and to discovery. On connect the SSID and BSSID are cached and the BSSID bytes are pushed to
 * Observable observers; saveCurrentState snapshots them for isSameNetwork to compare later.
 */
package com.draratro.tvsideview.common.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.network.NoResultException;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.remoteaccess.DataConnectionEventBinder;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.common.util.NetworkUtil;

import debugcheck.DebugBuildChecker;

import java.util.Arrays;
import java.util.Observable;
import java.util.Set;

public class ObservationController extends Observable {

	private static final String TAG = ObservationController.class.getSimpleName();

	public interface ObservationListener {
		void onSsidsChanged(Set<String> aSsids);

		void onReset();
	}

	public static class NetworkMonitoringStateException extends Exception {
		private static final long serialVersionUID = 1L;

		public NetworkMonitoringStateException() {
			super();
		}

		public NetworkMonitoringStateException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * The first-event flags are cleared by the first event and never set again, so only the first
	 * event after construction is absorbed; a start() after stop() treats every event as a
	 * possible transition.
	 */
	private boolean ignoreFirstNetworkEvent = true;
	private boolean ignoreFirstWifiEvent = true;
	private boolean networkConnected = false;
	private boolean wifiActive = false;
	private boolean started = false;

	private final Context context;
	private final Handler handler;
	private final WifiInterfaceManager wifiManager;
	private final ConnectivityManager connectivityManager;
	private BroadcastReceiver connectivityReceiver;
	private ObservationListener listener;
	private final DiscoveryCore discoveryCore;
	/**
	 * Starts at NORMAL, so if the manager already reports another type, the first poll re-lists
	 * the interfaces.
	 */
	private WifiInterfaceManager.OperationType operationType = WifiInterfaceManager.OperationType.NORMAL;
	private String currentSsid = null;
	private byte[] currentBssid = null;
	/**
	 * The snapshot is written only by saveCurrentState, but savedBssid is also cleared on
	 * disconnect, so on API 29+ isSameNetwork stays false after any disconnection until the next
	 * save.
	 */
	private String savedSsid = null;
	private byte[] savedBssid = null;

	private static final int POLL_INTERVAL_MS = 5000;

	private final Runnable pollingTask = new Runnable() {

		@Override
		public void run() {
			WifiInterfaceManager.OperationType currentOperationType = wifiManager.getOperationType();
			// Re-lists only when the operation type differs from the last poll, not on every tick.
			if (operationType != currentOperationType) {
				operationType = currentOperationType;
				registerWifiCallback();
			}
			// Reschedules itself, so the poll keeps running until stop() removes it from the
			// handler.
			handler.postDelayed(pollingTask, POLL_INTERVAL_MS);
		}
	};

	public ObservationController(Context context, DiscoveryCore discoveryCore, ObservationListener listener) {
		this.context = context;
		// Bound to the main looper, so the poll and its interface listing run on the main thread.
		this.handler = new Handler(context.getMainLooper());
		this.wifiManager = ((TvSideViewApplication)context).getWifiInterfaceManager();
		this.listener = listener;
		this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.discoveryCore = discoveryCore;
	}

	private void refreshNetworkInfo() {
		this.currentSsid = wifiManager.getSsid();
		try {
			// If this throws NoResultException, currentBssid keeps its previous value and
			// observers are not notified, while currentSsid has already been updated.
			this.currentBssid = wifiManager.getAddressForMode();
			notifyBytesChanged();
		} catch (NoResultException e) {
		}
	}

	private void notifyBytesChanged() {
		// Observable drops notifyObservers unless setChanged was called first, so both calls are
		// needed; nothing is sent while the BSSID is unknown or no observer is registered.
		if (this.currentBssid == null || countObservers() == 0) {
			return;
		}

		setChanged();
		notifyObservers(this.currentBssid);
	}

	/**
	 * Leaves the saved snapshot untouched.
	 */
	private void clearCachedState() {
		this.currentSsid = null;
		this.currentBssid = null;
	}

	public void notifyDiscoveryRefresh() {
		discoveryCore.stopSearch();
	}

	private synchronized void applyWifiState(boolean isWifiActive) {
		// The first event only records the initial state.
		if (ignoreFirstWifiEvent == true) {
			ignoreFirstWifiEvent = false;
			if (isWifiActive == true) {
				wifiActive = true;
				return;
			}
		}

		if (isWifiActive == true && wifiActive == false) {
			wifiActive = true;
			registerWifiCallback();
		} else if (isWifiActive == false && wifiActive == true) {
			wifiActive = false;
			registerWifiCallback();
		}
	}

	private void handleNetworkInfo(NetworkInfo intentInfo) {
		NetworkInfo.DetailedState state = intentInfo.getDetailedState();
		boolean connected = NetworkInfo.DetailedState.CONNECTED == state;

		synchronized (this) {
			// The first event only records the initial state.
			if (ignoreFirstNetworkEvent == true) {
				ignoreFirstNetworkEvent = false;
				if (connected == true) {
					networkConnected = true;
					return;
				}
			}

			// For example, CONNECTED, CONNECTED, DISCONNECTED: the first is recorded, the second
			// changes nothing, the third re-lists.
			if (NetworkInfo.DetailedState.CONNECTED == state && networkConnected == false) {
				networkConnected = true;
				registerWifiCallback();
			} else if (NetworkInfo.DetailedState.CONNECTED != state && networkConnected == true) {
				networkConnected = false;
				registerWifiCallback();
			}
		}

		// Runs outside the lock for every event, including an absorbed first one, so the cache
		// follows the latest state.
		if (connected) {
			refreshNetworkInfo();
		} else {
			clearCachedState();
			savedBssid = null;
		}
	}

	public boolean isSameNetwork() {
		// API 29+ compares BSSID bytes by content; older levels compare SSID strings. With nothing
		// saved, the result is false.
		if (DeviceCapabilities.isApi29OrLater()) {
			if (savedBssid == null) {
				return false;
			}
			return Arrays.equals(savedBssid, currentBssid);
		}
		if (savedSsid == null) {
			return false;
		}
		return savedSsid.equals(currentSsid);
	}

	public boolean isRunning() {
		return started;
	}


	private void registerConnectivityReceiver() {
		// Prevents a second receiver from being registered while one is held.
		if (this.connectivityReceiver != null) {
			return;
		}

		this.connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
					NetworkInfo networkInfo =
							(NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					handleNetworkInfo(networkInfo);
				} else if (DebugBuildChecker.isDebuggable(ObservationController.this.context)
						&& ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					// Ethernet events pass applyWifiState whether any network currently has
					// Ethernet transport.
					if (intent.getExtras().getInt(ConnectivityManager.EXTRA_NETWORK_TYPE) == ConnectivityManager.TYPE_ETHERNET) {
						boolean isActive = NetworkUtil.hasActiveTransport(connectivityManager, NetworkCapabilities.TRANSPORT_ETHERNET);
						applyWifiState(isActive);
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		if (DebugBuildChecker.isDebuggable(context)) {
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}

		this.context.registerReceiver(this.connectivityReceiver, filter);
	}

	private void registerWifiCallback() {
		// On no interfaces, resets the listener and then discovery; otherwise hands the same SSID
		// set to the listener and then discovery.
		wifiManager.listInterfaces(new WifiInterfaceManager.InterfaceListCallback() {
			@Override
			public void onNoInterfaces() {
				ObservationController.this.listener.onReset();
				ObservationController.this.discoveryCore.reset();
			}

			@Override
			public void onInterfaces(Set<String> aSsids) {
				ObservationController.this.listener.onSsidsChanged(aSsids);
				ObservationController.this.discoveryCore.updateSearchTargets(aSsids);
			}
		});
	}

	public void start() {
		// Calling start() again while running does nothing.
		if (started) {
			return;
		}

		started = true;
		discoveryCore.startDiscovery();
		registerConnectivityReceiver();
		registerWifiCallback();
		this.handler.post(pollingTask);
		refreshNetworkInfo();
		WolDiscoveryHelper.wakeCoreTvDevices(context);
		registerDataConnectionObserver();
	}

	private void unregisterConnectivityReceiver() {
		if (connectivityReceiver != null) {
			// A receiver that is already unregistered makes this throw, which is swallowed so
			// stop() still completes.
			try {
				context.unregisterReceiver(this.connectivityReceiver);
			} catch (IllegalArgumentException e) {
				// Do nothing. In case of receiver is already unregistered.
			}

			this.connectivityReceiver = null;
		}
	}

	private void registerDataConnectionObserver() {
		DataConnectionEventBinder binder = RAManager.getInstance().getDataConnectionEventBinder();
		if (binder != null) {
			addObserver(binder);
		}
	}

	private void unregisterDataConnectionObserver() {
		DataConnectionEventBinder binder = RAManager.getInstance().getDataConnectionEventBinder();
		if (binder != null) {
			deleteObserver(binder);
		}
	}
	/**
	 * Neither the first-event flags nor the saved snapshot are reset here.
	 */
	public void stop() {
		started = false;

		unregisterConnectivityReceiver();
		handler.removeCallbacks(pollingTask);
		discoveryCore.stop();
		clearCachedState();

		unregisterDataConnectionObserver();
	}

	public void saveCurrentState() {
		// Stores the current references, which isSameNetwork later compares against.
		savedSsid = currentSsid;
		savedBssid = currentBssid;
	}


}
