/*
 * Manages peer-to-peer connections to remote nodes through the telepathy system-manager RPC
 * service, using one shared instance. addP2pConnection runs the steps in order: it subscribes to
 * updates, refuses nodes with an old TP version (the result is cached per node), and fetches the
 * worst-case add timeout once. It then reuses a CONNECTED entry, or deletes a DISCONNECTED one and
 * requests a new connection. Update events reach eventListener, which hands a state query and
 * deletion of a disconnected entry to the RA executor. terminate clears both per-node caches and
 * unsubscribes.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.os.RemoteException;

import com.draratro.telepathy.anytime.service.TpAnyTimeListener;
import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SystemManager extends RpcServiceBase implements Terminable {
	public static final String TAG = "SystemManager";

	/**
	 * Connection type resolved by the server, paired with its direction. The code here fills
	 * direction only for DIRECT_TCP, so it may be null.
	 */
	public static class ResolvedP2pConnection {
		public final P2pType type;
		public final P2pDirection direction;

		public ResolvedP2pConnection(P2pType type, P2pDirection direction) {
			this.type = type;
			this.direction = direction;
		}
	}

	/**
	 * P2P接続の解決種類が Relay TCP の場合に発行される Exception です。
	 */
	public static class P2pOnRelayException extends LegacyVersionException {
		private static final long serialVersionUID = -4082244768350250266L;

		public P2pOnRelayException(String message) {
			super(message);
		}
	}

	/**
	 * Thrown by addP2pConnection when the destination reports TP version "1.0", "1.1" or
	 * "unknown". No RPC is made to add the connection in that case.
	 */
	public static class AvoidGarbageP2pException extends LegacyVersionException {
		private static final long serialVersionUID = 3996318862804596045L;

		public AvoidGarbageP2pException(String message) {
			super(message);
		}
	}

	/**
	 * One entry parsed from a GetP2PConnectionState response.
	 */
	public static class P2pConnectionState {
		public enum State {
			DISCONNECTED(0/* Disconnected */),
			CONNECTED(1/* Connected */),
			NOT_REQUESTED(2/* NotRequested. */);

			final long val;

			State(long val) {
				this.val = val;
			}

			public static State[] getAll() {
				return new State[]{
						DISCONNECTED,
						CONNECTED,
						NOT_REQUESTED
				};
			}

			/**
			 * Linear search over the values by numeric code. Any code other than 0, 1 or 2 (for
			 * example 3) throws UndefinedEnumException.
			 */
			public static State getState(long val) throws UndefinedEnumException {
				for (State state : values()) {
					if (state.val == val) {
						return state;
					}
				}
				throw new UndefinedEnumException(val + " is not defined");
			}
		}

		public final String destNodeId;
		public final State state;
		public final ResolvedP2pConnection resolved;

		/**
		 * type and direction are always wrapped, so resolved is never null, even for a
		 * NOT_REQUESTED entry where both are null.
		 */
		public P2pConnectionState(String destNodeId, State state, P2pType type, P2pDirection direction) {
			this.destNodeId = destNodeId;
			this.state = state;
			this.resolved = new ResolvedP2pConnection(type, direction);
		}

	}

	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	public static SystemManager instance;

	/**
	 * Only an OnP2PConnectionUpdated event with a non-null name and bundle is acted on. Every
	 * callback returns 0 whether or not it did anything.
	 */
	public final TpAnyTimeListener.Stub eventListener = new TpAnyTimeListener.Stub() {
		@Override
		public int onEvent(String serviceName, String node_id, TpBundle param) throws RemoteException {

			if (serviceName == null || param == null) {
				return 0;
			}

			if (!serviceName.equals("OnP2PConnectionUpdated")) {
				return 0;
			}

			onConnectionUpdated(param);

			return 0;
		}

		@Override
		public int onSysEvent(int eventid, TpBundle param) throws RemoteException {
			return 0;
		}

		@Override
		public int onRPC(String src_node_id, String transaction_id, long result, TpBundle param) throws RemoteException {
			return 0;
		}

		@Override
		public int onMsg(String src_node_id, String tv_dev_id, TpBundle param) throws RemoteException {
			return 0;
		}

	};

	/**
	 * Records whether SubscribeForP2PConnection last succeeded, so setSubscribed skips repeat
	 * RPCs. Read and written inside the synchronized setSubscribed.
	 */
	public boolean subscribed = false;

	/** Represents the timeout for adding P2P connection (worst case). */
	public long addP2pTimeout = -1;

	/**
	 * Node IDs found to run an old TP version. They are checked before anything else, so later
	 * adds to these nodes fail at once without fetching device info. Cleared only by terminate.
	 */
	public final Map<String, Boolean> oldTpDevices = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Node IDs whose TP version passed the check, so fetchDeviceInfo runs at most once per node
	 * until terminate.
	 */
	public final Map<String, Boolean> tpVersionChecked = new ConcurrentHashMap<String, Boolean>();

	public static synchronized SystemManager getInstance() {
		if (null == instance) {
			instance = new SystemManager();
		}

		return instance;
	}

	@Override
	public String getServiceName() {
		return "telepathy.device.systemmgr";
	}

	/**
	 * Returns SUCCESS if the requested state already holds or the RPC succeeded. Returns UNDEFINED
	 * if the subscribe or unsubscribe RPC throws, leaving subscribed unchanged. Returns
	 * NOT_INITIALIZED only when subscribing and RAManager cannot be started.
	 */
	public synchronized RAError setSubscribed(boolean subscribe) {

		RAError result = RAError.UNDEFINED;
		RAManager raManager = RAManager.getInstance();

		if (subscribe && !raManager.ensureStarted()) {
			return RAError.NOT_INITIALIZED;
		}
		if (subscribe) {
			// Registration with RAManager happens on every subscribe call, even when already
			// subscribed.
			raManager.registerTerminable(this);
			if (subscribed) {
				result = RAError.SUCCESS;
			} else {
				try {
					subscribeP2pConnection();
					subscribed = true;
					result = RAError.SUCCESS;
				} catch (RpcException e) {
				}
			}

		} else {
			if (subscribed) {
				try {
					unsubscribeP2pConnection();
					subscribed = false;
					result = RAError.SUCCESS;
				} catch (RpcException e) {
				}
			} else {
				result = RAError.SUCCESS;
			}
		}
		return result;
	}

	/**
	 * サーバーと接続するためのP2P接続をアプリ側で行います。
	 * 旧バージョンのTPデバイスに関しては未接続のままです。
	 */

	public void addP2pConnectionIgnoringLegacy(String DestNodeID) throws P2pConnectException, RpcExecutionException, RpcCallException,
			UnexpectedResponseException {
		// P2pOnRelayException and AvoidGarbageP2pException both extend LegacyVersionException, so
		// both are dropped here and the method simply returns without a connection.
		try {
			addP2pConnection(DestNodeID);
		} catch (LegacyVersionException e) {
			// Nothing caused.
		}
	}

	/**
	 * サーバーと接続するためのP2P接続をアプリ側で行い、解決された接続種類と方向を返します。
	 */

	public synchronized ResolvedP2pConnection addP2pConnection(String DestNodeID) throws P2pConnectException, UnexpectedResponseException,
			RpcExecutionException, LegacyVersionException, RpcCallException {

		RemoteAccessUtils.checkNotNullArgs(DestNodeID);

		// The RAError result is not checked, so the add goes ahead even if subscribing failed.
		setSubscribed(true);

		if (oldTpDevices.containsKey(DestNodeID)) {
			throw new AvoidGarbageP2pException("Avoid AddP2PConnection for old TP devices");
		}
		if (!tpVersionChecked.containsKey(DestNodeID)) {
			DeviceManager deviceManager = DeviceManager.getInstance();
			DeviceCapabilitySet deviceInfo = deviceManager.fetchDeviceInfo(DestNodeID);
			Map<DeviceCapability, String> dc = deviceInfo.capabilityValues;
			String tpVersion = dc.get(DeviceCapability.TP);

			// A device with no TP capability value cannot be judged, so it fails with code 12 and
			// is cached in neither map.
			if (tpVersion == null) {
				throw new P2pConnectException(12);
			}
			int result;
			// Maps "1.0" to 0, "1.1" to 1, "unknown" to 2, and every other string to -1. Only -1
			// passes. For example, "2.0" is recorded in tpVersionChecked, while "1.1" is recorded
			// in oldTpDevices and throws.
			switch (tpVersion) {
				case "1.0":
					result = 0;
					break;
				case "1.1":
					result = 1;
					break;
				case "unknown":
					result = 2;
					break;
				default:
					result = -1;
					break;
			}
			if (result == 0 || result == 1 || result == 2) {
				oldTpDevices.put(DestNodeID, true);
				throw new AvoidGarbageP2pException("Avoid AddP2PConnection for old TP devices");
			}
			tpVersionChecked.put(DestNodeID, true);
		}

		// The worst timeout is fetched on the first add only and then cached.
		// requestAddP2pConnection relies on it being non-negative.
		if (addP2pTimeout < 0) {
			long worstTimeout = getAddP2pWorstTimeout();
			if (worstTimeout < 0) {
				throw new P2pConnectException(12);
			} else {
				addP2pTimeout = worstTimeout;
			}
		}
		// A CONNECTED entry returns its resolution at once without any RPC, even if a DISCONNECTED
		// entry came earlier. NOT_REQUESTED entries are ignored.
		boolean deleteRequired = false;
		List<P2pConnectionState> states = getP2pConnectionStates(DestNodeID);
		for (P2pConnectionState state : states) {
			switch (state.state) {
				case CONNECTED:
					return state.resolved;
				case DISCONNECTED:
					deleteRequired = true;
					break;
			}
		}

		// A stale disconnected entry is deleted before the new request. Only RpcExecutionException
		// is swallowed here; RpcCallException still propagates.
		if (deleteRequired) {
			try {
				deleteP2pConnection(DestNodeID);
			} catch (RpcExecutionException e) {
				// Deletion failure is ignored; adding is attempted anyway.
			}
		}
		// Execution failures, including RpcFailureWithResultException, become P2pConnectException
		// with the same code. P2pOnRelayException and UndefinedEnumException pass through
		// unchanged.
		try {
			return requestAddP2pConnection(DestNodeID);
		} catch (RpcExecutionException exception) {
			throw new P2pConnectException(exception.getErrorCode());
		}
	}

	/**
	 * 接続変更のイベント(OnP2PConnectionUpdated)を受信し、切断状態のP2P接続を削除する。
	 */

	public void onConnectionUpdated(final TpBundle response) {
		try {
			// The node ID is read on the calling thread. A missing or malformed key ends handling
			// there, and no task is queued.
			final String DestNodeID = response.getValue_ID("DestNodeID");

			// The state query and deletion run in a task given to runOnRaExecutor rather than
			// inside the event callback. Any RPC failure in that task is dropped.
			RpcServiceBase.runOnRaExecutor(new Runnable() {
				@Override
				public void run() {
					try {

						// Call to the GetP2PConnState API
						List<P2pConnectionState> states = fetchConnectionStates(SystemManager.this, DestNodeID);
						// Deletes at most once, at the first DISCONNECTED entry found.
						for (P2pConnectionState state : states) {
							switch (state.state) {
								case DISCONNECTED:
									// Request the DeleteP2PConnection API
									deleteP2pConnectionStatic(SystemManager.this, DestNodeID);
									return;
							}
						}

					} catch (RpcException exception) {
						// Failures are ignored.
					} catch (UnexpectedResponseException exception) {
						// Failures are ignored.
					}
				}
			});
		} catch (InvalidKeyException | InvalidParameterException exception) {
			// Events without a readable destination node ID are ignored.
		}
	}

	public static List<P2pConnectionState> fetchConnectionStates(SystemManager thisObject, final String DestNodeID) throws RpcExecutionException,
			RpcCallException, UnexpectedResponseException {
		return thisObject.getP2pConnectionStates(DestNodeID);
	}

	public static void deleteP2pConnectionStatic(SystemManager thisObject, final String DestNodeID) throws RpcExecutionException, RpcCallException {
		thisObject.deleteP2pConnection(DestNodeID);
	}

	@Override
	public void terminate() {
		oldTpDevices.clear();
		tpVersionChecked.clear();
		setSubscribed(false);
	}

	// Call to the AddP2PConnection API
	public ResolvedP2pConnection requestAddP2pConnection(String DestNodeID) throws RpcExecutionException, UndefinedEnumException,
			LegacyVersionException, RpcCallException {
		if (addP2pTimeout < 0) {
			throw new RpcExecutionException(3);
		}

		P2pType resolvedType;
		P2pDirection direction = null;
		TpBundle requestBundle = new TpBundle();
		requestBundle.setValue_ID("DestNodeID", DestNodeID);
		try {
			TpBundle response;
			try {
				response = invokeWithResultTimeout("AddP2PConnection",
					requestBundle,
					RemoteAccessUtils.getLocalId(),
					addP2pTimeout);
			} catch (RpcFailureWithResultException exception) {
				// A failure with code 9 whose bundle names RELAY_TCP becomes P2pOnRelayException.
				// Every other failure is rethrown as is. A bundle without ResolvedType ends in the
				// outer catch as code 1.
				if (9 == exception.getErrorCode()) {
					TpBundle resolvedBundle = exception.getResponse();
					resolvedType = P2pType.getType(resolvedBundle.getValue_UInt32("ResolvedType"));
					if (P2pType.RELAY_TCP == resolvedType) {
						throw new P2pOnRelayException("Adding P2P connection on Relay TCP is not supported on this device");
					}
				}
				throw exception;
			}
			// Direction is read only for DIRECT_TCP. A missing Direction key leaves it null here
			// instead of failing the call.
			resolvedType = P2pType.getType(response.getValue_UInt32("ResolvedType"));
			if (P2pType.DIRECT_TCP == resolvedType) {
				try {
					direction = P2pDirection.getDirection(response.getValue_UInt32("Direction"));
				} catch (InvalidKeyException exception) {
					// Direction stays unset.
				}
			}
			return new ResolvedP2pConnection(resolvedType, direction);
		} catch (InvalidKeyException | InvalidParameterException exception) {
			// A response lacking ResolvedType, or with an unreadable one, is reported as execution
			// failure code 1.
			throw new RpcExecutionException(1);
		}
	}

	public void deleteP2pConnection(String DestNodeID) throws RpcExecutionException, RpcCallException {
		TpBundle requestBundle = new TpBundle();
		requestBundle.setValue_ID("DestNodeID", DestNodeID);
		invokeVoid("DeleteP2PConnection",
			requestBundle,
			RemoteAccessUtils.getLocalId());
	}

	/**
	 * WorstTimeout is read as a uint32. A missing or invalid key becomes
	 * UnexpectedResponseException.
	 */
	public long getAddP2pWorstTimeout() throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
		TpBundle worstTimeout = invokeWithResult("GetAddP2PConnWorstTimeout",
			null,
			RemoteAccessUtils.getLocalId());
		try {
			return worstTimeout.getValue_UInt32("WorstTimeout");
		} catch (InvalidKeyException | InvalidParameterException exception) {
			throw new UnexpectedResponseException(exception.getMessage());
		}
	}

	/**
	 * P2P接続状態を取得する
	 */
	
	public List<P2pConnectionState> getP2pConnectionStates(String DestNodeID) throws RpcExecutionException, RpcCallException,
			UnexpectedResponseException {
		// A null DestNodeID sends the request with no bundle at all, rather than with an empty
		// one.
		TpBundle requestBundle = DestNodeID == null ? null : new TpBundle();
		try {
			if (requestBundle != null) {
				requestBundle.setValue_ID("DestNodeID", DestNodeID);
			}
			TpBundle response = invokeWithResult("GetP2PConnectionState",
				requestBundle,
				RemoteAccessUtils.getLocalId());
			// One builder is reused for every formatIndexedKey call while parsing entries.
			StringBuilder kb = new StringBuilder();
			long activeObjectCount;
			P2pConnectionState.State state;
			List<P2pConnectionState> results = new ArrayList<P2pConnectionState>();
			P2pDirection direction;
			P2pType resolvedType;
			String serverId;
			// Count gives the number of entries, and each index i reads its own set of keys. For
			// example, a Count of 2 yields two states, read from the keys built for index 0 and
			// index 1.
			activeObjectCount = response.getValue_UInt32("Count");
			for (long i = 0; i < activeObjectCount; i++) {
				serverId = response.getValue_ID(RemoteAccessUtils.formatIndexedKey(kb, "DestNodeID", i));
				state = P2pConnectionState.State.getState(response.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(kb, "State", i)));
				resolvedType = null;
				direction = null;
				// NOT_REQUESTED entries keep a null type and direction. Here, unlike in
				// requestAddP2pConnection, a missing Direction for DIRECT_TCP fails the whole call
				// with UnexpectedResponseException.
				if (state != P2pConnectionState.State.NOT_REQUESTED) {
					resolvedType = P2pType.getType(response.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(kb, "ResolvedType", i)));
					if (P2pType.DIRECT_TCP == resolvedType) {
						direction = P2pDirection.getDirection(response.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(kb, "Direction", i)));
					}
				}
				results.add(new P2pConnectionState(serverId, state, resolvedType, direction));
			}
			return results;

		} catch (InvalidKeyException | InvalidParameterException exception) {
			throw new UnexpectedResponseException(exception.getMessage());
		}
	}

	/**
	 * P2P接続状態の通知のサブスクライブを開始
	 */

	public void subscribeP2pConnection() throws RpcExecutionException, RpcCallException {
		// The listener is registered before the subscribe RPC and stays registered if that RPC
		// throws; setSubscribed then leaves subscribed false.
		RAManager.getInstance().addEventListener(getServiceName(), eventListener);
		invokeVoid("SubscribeForP2PConnection",
			null,
			RemoteAccessUtils.getLocalId());
	}

	/**
	 * P2P接続状態の通知のサブスクライブを終了
	 */
	
	public void unsubscribeP2pConnection() throws RpcExecutionException, RpcCallException {
		// The listener is removed before the unsubscribe RPC, so events stop being handled even if
		// that RPC throws and subscribed stays true.
		RAManager.getInstance().removeEventListener(getServiceName());
		invokeVoid("UnsubscribeForP2PConnection",
			null,
			RemoteAccessUtils.getLocalId());
	}
}
