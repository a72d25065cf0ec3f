/*
 * Client for the DTCP manager RPC service: it reads a device's DTCP registration status, lists the
 * devices a remote device reports, and loads or unloads named DTCP stacks through DtcpPluginProxy.
 * Each public request first adds a P2P connection to the device through SystemManager and takes a
 * reference with acquire. It then runs on the RA executor and releases the reference in finally,
 * whatever the outcome. loadedStacks records the stacks whose Load succeeded. ensureStackLoaded
 * reads and fills it and registers this manager as a Terminable with RAManager; terminate then
 * unloads those stacks and stops the plugin proxy.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.content.Context;

import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DtcpManager extends ReferenceCountedAccess implements Terminable {
	public static final String TAG21 = "DtcpManager";

	public static DtcpManager instance;

	/**
	 * Names of stacks whose Load returned 0; an entry goes only when Unload returns 0 or terminate
	 * clears the map. A concurrent map lets terminate iterate the key set while unloadStack
	 * removes entries without a ConcurrentModificationException.
	 */
	public final Map<String, Boolean> loadedStacks = new ConcurrentHashMap<String, Boolean>();

	public static String getTag() {
		return TAG21;
	}

	/**
	 * Static helpers that only delegate to fetchDtcpStatus and fetchDeviceList on the given
	 * manager.
	 */
	public static TimestampedFlag callFetchDtcpStatus(DtcpManager manager, String deviceId, String stackName)
			throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
		return manager.fetchDtcpStatus(deviceId, stackName);
	}

	public static SubscriptionGroup callFetchDeviceList(DtcpManager manager, String deviceId)
			throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
		return manager.fetchDeviceList(deviceId);
	}

	/**
	 * Lazily creates the shared instance; synchronized so a racing first call yields one instance.
	 */
	public static synchronized DtcpManager getInstance() {
		if (instance == null) {
			instance = new DtcpManager();
		}
		return instance;
	}

	@Override
	public String getServiceName() {
		return "telepathy.device.dtcpmgr.client";
	}

	public static interface DeviceListCallback extends ErrorCallback {
		void onDeviceList(SubscriptionGroup list);
	}

	/**
	 * Steps run in order on the RA executor: add the P2P connection, acquire, fetch, then call
	 * onDeviceList on the RA thread. RPC errors reach the callback as their code,
	 * PermissionException as PERMISSION_ERROR and a malformed reply as UNEXPECTED_RESPONSE;
	 * release runs on every path.
	 */
	public void requestDeviceList(final String deviceId, final DeviceListCallback callback) {
		if (!RAManager.getInstance().checkStarted(callback))
			return;

		RemoteAccessUtils.checkNotNullArgs(deviceId);

		runOnRaExecutor(new Runnable() {
			public void run() {
				DtcpManager.getTag();
				try {
					SystemManager.getInstance().addP2pConnectionIgnoringLegacy(deviceId);

					acquire();
					final SubscriptionGroup deviceList = fetchDeviceList(deviceId);
					runOnRaThread(new Runnable() {
						public void run() {
							DtcpManager.getTag();
							callback.onDeviceList(deviceList);
						}
					});
				} catch (RpcException e) {
					DtcpManager.getTag();
					notifyErrorCode(callback, e.getErrorCode());
				} catch (PermissionException e) {
					notifyError(callback, RAError.PERMISSION_ERROR);
				} catch (UnexpectedResponseException e) {
					DtcpManager.getTag();
					notifyError(callback, RAError.UNEXPECTED_RESPONSE);
				} finally {
					release();
				}
			}
		});
	}

	public static interface DtcpStatusCallback extends ErrorCallback {
		void onDtcpStatus(TimestampedFlag dtcpStatus);
	}

	/**
	 * Like requestDeviceList, but the stack must be usable before GetDTCPStatus is sent. When
	 * ensureStackLoaded returns false it has already told the callback why, so nothing more is
	 * sent. A registered device whose ExpireInfo is missing gives INVALID_EXPIRE_INFO rather than
	 * UNEXPECTED_RESPONSE.
	 */
	public void requestDtcpStatus(final String deviceId, final String stackName,
			final DtcpStatusCallback callback) {
		if (!RAManager.getInstance().checkStarted(callback))
			return;

		RemoteAccessUtils.checkNotNullArgs(deviceId, stackName);

		runOnRaExecutor(new Runnable() {
			public void run() {
				DtcpManager.getTag();
				try {
					SystemManager.getInstance().addP2pConnectionIgnoringLegacy(deviceId);

					acquire();

					if (ensureStackLoaded(stackName, callback)) {
						final TimestampedFlag dtcpStatus = fetchDtcpStatus(deviceId, stackName);
						runOnRaThread(new Runnable() {
							public void run() {
								DtcpManager.getTag();
								callback.onDtcpStatus(dtcpStatus);
							}
						});
					}
				} catch (RpcException e) {
					DtcpManager.getTag();
					notifyErrorCode(callback, e.getErrorCode());
				} catch (PermissionException e) {
					notifyError(callback, RAError.PERMISSION_ERROR);
				} catch (UnexpectedResponseException e) {
					DtcpManager.getTag();
					if (e.isExpireInfoNone()) {
						notifyError(callback, RAError.INVALID_EXPIRE_INFO);
					} else {
						notifyError(callback, RAError.UNEXPECTED_RESPONSE);
					}
				} finally {
					release();
				}
			}
		});
	}

	/**
	 * The device counts as registered only when RARegistered is exactly 1. Only then is ExpireInfo
	 * read, and its value type must be 0x20, otherwise the thrown exception carries the flag
	 * marking it as missing. An unregistered device gives (false, -1). Missing keys or bad
	 * parameters become UnexpectedResponseException.
	 */
	public final TimestampedFlag fetchDtcpStatus(String deviceId, String stackName) throws RpcExecutionException,
			RpcCallException, UnexpectedResponseException {
		TpBundle baseBundle = new TpBundle();
		try {
			baseBundle.setValue_ID("DeviceID", deviceId);
			baseBundle.setValue_String("DTCPStackName", stackName);

			TpBundle result = invokeWithResult("GetDTCPStatus", baseBundle, RemoteAccessUtils.getLocalId());
			boolean registered = 1L == result.getValue_UInt32("RARegistered");

			long expireInfo = -1L;
			if (registered) {
				if (result.getValueType("ExpireInfo") != 0x20) {
					throw new UnexpectedResponseException("ExpireInfo is None", true);
				}
				expireInfo = result.getValue_UInt32("ExpireInfo");
			}

			return new TimestampedFlag(registered, expireInfo);
		} catch (InvalidKeyException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (InvalidParameterException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
	}

	@Override
	public void terminate() {
		loadedStacks.size();

		/* request unloading of all stacks when terminating */
		Set<String> stacks = loadedStacks.keySet();
		// The key set is a live view; stacks that fail to unload are skipped and stay listed only
		// until the clear at the end.
		if (0 != stacks.size()) {
			try {
				acquire();
				for (String stack : stacks) {
					try {
						unloadStack(stack);
					} catch (RpcException e) {
						continue;
					} catch (UnexpectedResponseException e) {
						continue;
					}
				}
			} catch (PermissionException e) {
				// ignored, the plugin proxy is stopped anyway
			} finally {
				release();
			}
		}

		/* stop the plugin proxy */
		DtcpPluginProxy DtcpPluginProxy = com.draratro.tvsideview.common.remoteaccess.DtcpPluginProxy.getInstance();
		DtcpPluginProxy.stop();
		DtcpPluginProxy.clearContext();

		// Clearing the record makes a later ensureStackLoaded start the proxy and load afresh.
		loadedStacks.clear();
	}

	/**
	 * MaxEntryCount is passed to SubscriptionGroup and Count gives the number of entries. All
	 * eight fields of each entry are required, and a missing one turns the whole reply into
	 * UnexpectedResponseException.
	 */
	public final SubscriptionGroup fetchDeviceList(String deviceId) throws RpcExecutionException, RpcCallException,
			UnexpectedResponseException {
		TpBundle baseBundle = new TpBundle();
		try {
			baseBundle.setValue_ID("DeviceID", deviceId);

			TpBundle result = invokeWithResult("GetDeviceList", baseBundle, RemoteAccessUtils.getLocalId());

			SubscriptionGroup group = new SubscriptionGroup(result.getValue_UInt32("MaxEntryCount"));

			StringBuilder sb = new StringBuilder();
			for (long i = 0, cnt = result.getValue_UInt32("Count"); i < cnt; i++) {
				String protoId = result.getValue_ID(RemoteAccessUtils.formatIndexedKey(sb, "TpID", i));
				String dtcpDevId = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb, "DTCPDevID", i));
				String dtcpIdU = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb, "DTCPIDu", i));
				String macAddr = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb, "MACAddr", i));
				String friendlyName = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb,
						"DeviceFriendlyName", i));
				String remoteAccessAppName = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb,
						"RemoteAccessAppName", i));
				String mediaPlalyerName = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb,
						"MediaPlayerName", i));
				long expireInfo = result.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(sb, "ExpireInfo", i));

				DeviceEntry entry = new DeviceEntry(protoId, dtcpDevId, dtcpIdU, macAddr, friendlyName,
						remoteAccessAppName, mediaPlalyerName, expireInfo);
				group.entries.add(entry);
			}

			return group;
		} catch (InvalidKeyException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (InvalidParameterException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
	}

	/**
	 * Sends the stack name to IsAvailable and maps the numeric Available code through
	 * DtcpStackAvailability, so 2 gives AVAILABLE.
	 */
	public final DtcpStackAvailability fetchStackAvailability(String stackName) throws RpcExecutionException,
			RpcCallException, UnexpectedResponseException {
		TpBundle baseBundle = new TpBundle();
		try {
			baseBundle.setValue_String("DTCPStackName", stackName);

			TpBundle result = invokeWithResult("IsAvailable", baseBundle, RemoteAccessUtils.getLocalId());
			long reason = result.getValue_UInt32("Available");

			return DtcpStackAvailability.getAvailability(reason);
		} catch (InvalidKeyException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (InvalidParameterException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
	}

	/**
	 * Returns PluginInitializeRetCode as is; only 0 records the stack in loadedStacks, and callers
	 * treat any other code as failure.
	 */
	public final int loadStack(String stackName) throws RpcExecutionException, RpcCallException,
			UnexpectedResponseException {
		TpBundle baseBundle = new TpBundle();
		try {
			baseBundle.setValue_String("DTCPStackName", stackName);

			TpBundle result = invokeWithResult("Load", baseBundle, RemoteAccessUtils.getLocalId());
			int retCode = (int) result.getValue_UInt32("PluginInitializeRetCode");

			if (retCode == 0) {
				// add the stack into loadedStacks only if loaded successfully.
				loadedStacks.put(stackName, true);
			}

			return retCode;
		} catch (InvalidKeyException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (InvalidParameterException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
	}

	/**
	 * Returns PluginFinalizeRetCode; only 0 removes the stack from loadedStacks, so a failed
	 * unload leaves its entry in place.
	 */
	public final int unloadStack(String stackName) throws RpcExecutionException, RpcCallException,
			UnexpectedResponseException {
		TpBundle baseBundle = new TpBundle();
		try {
			baseBundle.setValue_String("DTCPStackName", stackName);

			TpBundle result = invokeWithResult("Unload", baseBundle, RemoteAccessUtils.getLocalId());
			int retCode = (int) result.getValue_UInt32("PluginFinalizeRetCode");

			if (retCode == 0) {
				// remove the stack from loadedStacks only if unloaded
				// successfully.
				loadedStacks.remove(stackName);
			}

			return retCode;
		} catch (InvalidKeyException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (InvalidParameterException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
	}

	/**
	 * Synchronized, so concurrent requests check and load stacks one at a time. A recorded stack
	 * is queried first: AVAILABLE returns true at once and NOT_LOADED goes straight to loading.
	 * LOADED_BUT_UNAVAILABLE is unloaded and the proxy stopped before loading again. An unrecorded
	 * stack goes straight to loading. Every false return has already reported its error to the
	 * callback, while a PermissionException from acquire propagates.
	 */
	public synchronized boolean ensureStackLoaded(String stackName, ErrorCallback callback)
			throws PermissionException {
		try {
			acquire();

			boolean stackFound = loadedStacks.containsKey(stackName);

			if (stackFound) {
				try {
					DtcpStackAvailability availability = fetchStackAvailability(stackName);
					if (availability == DtcpStackAvailability.NOT_LOADED) {
						// not loaded: fall through and load it anew
					} else if (availability == DtcpStackAvailability.AVAILABLE) {
						return true;
					} else {
						// unload the stack and restart the plugin proxy before loading again
						Objects.toString(availability);
						unloadStack(stackName);
						DtcpPluginProxy DtcpPluginProxy = com.draratro.tvsideview.common.remoteaccess.DtcpPluginProxy
								.getInstance();
						DtcpPluginProxy.stop();
						DtcpPluginProxy.clearContext();
					}
				} catch (RpcException e) {
					notifyErrorCode(callback, e.getErrorCode());
					return false;
				} catch (UnexpectedResponseException e) {
					notifyError(callback, RAError.UNEXPECTED_RESPONSE);
					return false;
				}
			}

			try {
				DtcpPluginProxy DtcpPluginProxy = com.draratro.tvsideview.common.remoteaccess.DtcpPluginProxy.getInstance();
				// Loading needs the application context from RAManager; without one the callback
				// gets UNDEFINED and nothing is started.
				Context context = RAManager.getInstance().getContext();
				if (context == null) {
					notifyError(callback, RAError.UNDEFINED);
					return false;
				}
				DtcpPluginProxy.setContext(context);
				DtcpPluginProxy.start();

				// Any nonzero init code from Load is reported as UNDEFINED.
				if (loadStack(stackName) != 0) {
					notifyError(callback, RAError.UNDEFINED);
					return false;
				}

				RAManager.getInstance().registerTerminable(this);

				return true;
			} catch (RpcException e) {
				notifyErrorCode(callback, e.getErrorCode());
				return false;
			} catch (UnexpectedResponseException e) {
				notifyError(callback, RAError.UNEXPECTED_RESPONSE);
				return false;
			}

		} finally {
			release();
		}
	}

	/**
	 * Availability codes returned by IsAvailable, 0 to 2; getAvailability searches linearly and
	 * throws UndefinedEnumException for any other code.
	 */
	public static enum DtcpStackAvailability {
		NOT_LOADED(0L),//
		LOADED_BUT_UNAVAILABLE(1L),//
		AVAILABLE(2L),//
		;

		private final long val;

		private DtcpStackAvailability(long val) {
			this.val = val;
		}

		public static DtcpStackAvailability getAvailability(long code) throws UndefinedEnumException {
			for (DtcpStackAvailability availability : DtcpStackAvailability.values()) {
				if (availability.val == code)
					return availability;
			}
			throw new UndefinedEnumException(code + " is not defined");
		}

	}

}
