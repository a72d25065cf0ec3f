/*
 * Wraps one shared GoogleApiClient for the Wearable API and forwards its connection callbacks to
 * registered listeners. Callers get the singleton from getInstance. The first listener added
 * registers this object's callbacks with the client, and removing the last one unregisters them.
 * Each action method builds a JSON command that carries the current node id and queues it for
 * delivery. It returns whether any node was connected at that moment, while the actual sending
 * happens later on the executor.
 */
package com.draratro.wearableapp;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.draratro.remote.model.KeyAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wearable API client wrapper.
 */
public class WearConnection implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Listener for Wearable connection changes.
	 */
	public interface ConnectionListener {

		/**
		 * Called when the Wearable API client is connected.
		 */
		void onConnected(Bundle bundle);

		/**
		 * Called when the Wearable API client connection is suspended.
		 */
		void onConnectionSuspended(int cause);

		/**
		 * Called when the connection to Wearable API failed.
		 */
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);

	}

	/**
	 * Created by the first getInstance call, and later calls return it unchanged whatever Context
	 * they pass.
	 */
	private static WearConnection instance = null;

	/**
	 * Cleared whenever callbacks are registered or unregistered, so a TV chosen before the first
	 * listener is added or after the last is removed does not carry over.
	 */
	private String nodeId;
	/**
	 * One sender runs at a time, so commands go out in the order sent: a key's release (OFF) never
	 * overtakes its press (ON), which would leave the key repeating on the TV.
	 */
	private ThreadPoolExecutor executor;
	/**
	 * Kept in insertion order without duplicates, and this is the order in which callbacks are
	 * forwarded.
	 */
	private List<ConnectionListener> listeners = new ArrayList<WearConnection.ConnectionListener>();

	final GoogleApiClient client;

	public static WearConnection getInstance(Context context) {
		if (instance == null) {
			instance = new WearConnection(context);
		}
		return instance;
	}

	private WearConnection(Context context) {
		client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
		// The cast holds because newFixedThreadPool builds a ThreadPoolExecutor.
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	}

	public final GoogleApiClient getClient() {
		return client;
	}

	/**
	 * Add a connection listener.
	 */
	public void addListener(ConnectionListener listener) {
		// Checked before adding, so the client registration happens only when the count goes from
		// zero to one.
		if (listeners.size() == 0) {
			registerCallbacks();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Remove a connection listener.
	 */
	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
		// Also runs when the listener was absent and the list was already empty, which unregisters
		// again and clears nodeId.
		if (listeners.size() == 0) {
			unregisterCallbacks();
		}
	}

	private void registerCallbacks() {
		nodeId = null;
		getClient().registerConnectionCallbacks(this);
		getClient().registerConnectionFailedListener(this);
	}

	private void unregisterCallbacks() {
		nodeId = null;
		getClient().unregisterConnectionCallbacks(this);
		getClient().unregisterConnectionFailedListener(this);
	}

	/**
	 * Set the uuid of the TV that commands are addressed to.
	 */
	public void setNodeId(String uniqueId) {
		nodeId = uniqueId;
	}

	/**
	 * Return the uuid of the TV that commands are addressed to.
	 */
	public String getNodeId() {
		return nodeId;
	}

	public Collection<String> getConnectedNodeIds() {
		HashSet<String> results = new HashSet<String>();
		// await blocks the calling thread until the query finishes, and every action method goes
		// through this.
		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client)
				.await();
		for (Node node : nodes.getNodes()) {
			results.add(node.getId());
		}

		return results;
	}

	private boolean sendCommand(String cmd) {
		boolean sending = true;
		Collection<String> nodes = getConnectedNodeIds();
		// With zero connected nodes nothing is queued and false is returned. With two nodes, one
		// CommandSender is queued, which then sends to both.
		if (nodes.isEmpty()) {
			sending = false;
		} else {
			executor.execute(new CommandSender(this,cmd));
		}
		return sending;
	}

	private String buildCommand(String action, String param1) {
		// For example, power() with nodeId "abc" produces a string like
		// {"remote":[{"action":"power","value":"","uuid":"abc"}]}.
		JSONObject cmdJson = new JSONObject();
		JSONArray actionsJson = new JSONArray();
		JSONObject actionJson = new JSONObject();
		try {
			actionJson.put("action", action);
			// A null value or node id becomes "", so both keys are always present.
			actionJson.put("value", param1 == null ? "" : param1);
			actionJson.put("uuid", nodeId == null ? "" : nodeId);
			actionsJson.put(actionJson);
			
			cmdJson.put("remote", actionsJson);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure is printed and gives null instead of a command string.
			return null;
		}
		return cmdJson.toString();
	}

	public boolean channelUp(KeyAction action) {
		// The KeyAction's string form is sent as the value, and a null action throws a
		// NullPointerException here.
		return sendCommand(buildCommand("channelUp", action.toString()));
	}

	public boolean channelDown(KeyAction action) {
		return sendCommand(buildCommand("channelDown", action.toString()));
	}

	/**
	 * The value is sent as given, and null becomes "".
	 */
	public boolean channelSet(String value) {
		return sendCommand(buildCommand("channelSet", value));
	}

	public boolean volumeUp(KeyAction action) {
		return sendCommand(buildCommand("volumeUp", action.toString()));
	}

	public boolean volumeDown(KeyAction action) {
		return sendCommand(buildCommand("volumeDown", action.toString()));
	}

	public boolean power() {
		// Commands with no parameter send an empty value.
		return sendCommand(buildCommand("power", null));
	}

	public boolean startEpgOnTvSideView() {
		return sendCommand(buildCommand("startEpgOnTvSideView", null));
	}

	public boolean checkTvStatus() {
		return sendCommand(buildCommand("checkTvStatus", null));
	}

	public boolean getRegisteredBraviaDevs() {
		return sendCommand(buildCommand("getRegisteredBraviaDevs", null));
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Each callback goes to the listeners in the order they were added.
		for (ConnectionListener listener : listeners) {
			listener.onConnected(arg0);
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		for (ConnectionListener listener : listeners) {
			listener.onConnectionSuspended(arg0);
		}
	}

	@Override
	public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
		for (ConnectionListener listener : listeners) {
			listener.onConnectionFailed(result);
		}
	}
}
