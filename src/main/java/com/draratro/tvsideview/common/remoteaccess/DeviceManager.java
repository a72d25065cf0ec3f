/*
 * Client for the remote device-management RPC service: it reads another device's info and GCM
 * registration ID, and writes this device's friendly name. Each public request method checks that
 * RAManager is started and rejects null arguments. It then runs the blocking fetch or send on the
 * RA executor and hands the result or error to its callback on the RA thread. The fetch methods
 * call invokeWithResult and turn the TpBundle reply into a DeviceCapabilitySet or DeviceIdHolder,
 * with DEFAULT_CAPABILITIES and NASNE_CAPABILITIES filling in capabilities a reply leaves out.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.text.TextUtils;

import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeviceManager extends RpcServiceBase {
	public static final String TAG = "DeviceManager";

	public static DeviceManager instance;

	public static final String UNKNOWN = "unknown";

	/**
	 * Used when a device reports no capabilities. The map is unmodifiable, so every
	 * DeviceCapabilitySet built from it can share the same instance.
	 */
	public static final Map<DeviceCapability, String> DEFAULT_CAPABILITIES = Collections.unmodifiableMap(//
			new HashMap<DeviceCapability, String>() {
				private static final long serialVersionUID = 787419318079473328L;
				{
					put(DeviceCapability.TP, "1.0");
					put(DeviceCapability.TP_COMMON, "1.0");
					put(DeviceCapability.TP_UDEV_DISCOVERY, "1.0");
					put(DeviceCapability.TP_DEV_CAPTURE, "1.0");
				}
			});

	/**
	 * Fallback used by fetchDeviceInfo for a reply whose model name is exactly "nasne" and that
	 * lists no capabilities: the four default entries plus three SCEDTV ones, all at version
	 * "1.0".
	 */
	public static final Map<DeviceCapability, String> NASNE_CAPABILITIES = Collections.unmodifiableMap(//
			new HashMap<DeviceCapability, String>() {
				private static final long serialVersionUID = 3741082375498295137L;
				{
					put(DeviceCapability.TP, "1.0");
					put(DeviceCapability.TP_COMMON, "1.0");
					put(DeviceCapability.TP_UDEV_DISCOVERY, "1.0");
					put(DeviceCapability.TP_DEV_CAPTURE, "1.0");

					put(DeviceCapability.SCEDTV_CROSS_CAPTURE, "1.0");
					put(DeviceCapability.SCEDTV_REMOTE_CDS, "1.0");
					put(DeviceCapability.SCEDTV_SHARE, "1.0");
				}
			});

	public static String getTag() {
		return TAG;
	}

	/**
	 * Lazily creates the shared instance on first call; the method is synchronized, so callers
	 * racing on that first call get one instance.
	 */
	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	@Override
	public String getServiceName() {
		return "telepathy.device.devicemgr";
	}

	public static interface GcmRegistrationCallback extends ErrorCallback {
		void onGcmRegistration(DeviceIdHolder gcmRegId);
	}

	public static interface DeviceInfoCallback extends ErrorCallback {
		void onResultReceived(DeviceCapabilitySet deviceInfo);
	}

	/**
	 * Returns at once when RAManager.checkStarted, given the callback, returns false. Otherwise
	 * the RPC runs on the RA executor and onGcmRegistration is called on the RA thread.
	 * RpcExecutionException and RpcCallException reach the callback as their raw error code, and
	 * UnexpectedResponseException as UNEXPECTED_RESPONSE. A reply without a registration ID still
	 * succeeds with an empty ID, because fetchGcmRegistrationId swallows key and parameter errors.
	 */
	public void requestGcmRegistrationId(final String deviceId, final GcmRegistrationCallback callback) {
		if (!RAManager.getInstance().checkStarted(callback))
			return;

		RemoteAccessUtils.checkNotNullArgs(deviceId);

		runOnRaExecutor(new Runnable() {
			@Override
			public void run() {
				DeviceManager.getTag();
				try {
					final DeviceIdHolder gcmRegId = fetchGcmRegistrationId(deviceId);
					runOnRaThread(new Runnable() {
						@Override
						public void run() {
							DeviceManager.getTag();
							callback.onGcmRegistration(gcmRegId);
						}
					});
				} catch (RpcExecutionException e) {
					switch (e.getErrorCode()) {
					case 7:
						DeviceManager.getTag();
						break;
					case 1:
						DeviceManager.getTag();
						break;
					default:
						DeviceManager.getTag();
						break;
					}
					notifyErrorCode(callback, e.getErrorCode());
				} catch (RpcCallException e) {
					DeviceManager.getTag();
					notifyErrorCode(callback, e.getErrorCode());
				} catch (UnexpectedResponseException e) {
					DeviceManager.getTag();
					notifyError(callback, RAError.UNEXPECTED_RESPONSE);
				}
			}
		});
	}

	public static interface UpdateCallback extends ErrorCallback {
		void onSuccess();
	}

	/**
	 * Same flow as requestGcmRegistrationId: fetchDeviceInfo runs on the RA executor, the parsed
	 * set goes to onResultReceived on the RA thread, and errors map the same way, so a malformed
	 * reply arrives as UNEXPECTED_RESPONSE.
	 */
	public void requestDeviceInfo(final String deviceId, final DeviceInfoCallback callback) {
		if (!RAManager.getInstance().checkStarted(callback))
			return;

		RemoteAccessUtils.checkNotNullArgs(deviceId);

		runOnRaExecutor(new Runnable() {
			@Override
			public void run() {
				DeviceManager.getTag();
				try {
					DeviceCapabilitySet deviceInfo = fetchDeviceInfo(deviceId);
					DeviceManager.getTag();
					String deviceName = deviceInfo.deviceName;
					final DeviceCapabilitySet settings = deviceInfo;
					runOnRaThread(new Runnable() {
						@Override
						public void run() {
							DeviceManager.getTag();
							callback.onResultReceived(settings);
						}
					});
				} catch (RpcExecutionException e) {
					switch (e.getErrorCode()) {
					case 7:
						DeviceManager.getTag();
						break;
					case 1:
						DeviceManager.getTag();
						break;
					default:
						DeviceManager.getTag();
						break;
					}
					notifyErrorCode(callback, e.getErrorCode());
				} catch (RpcCallException e) {
					DeviceManager.getTag();
					notifyErrorCode(callback, e.getErrorCode());
				} catch (UnexpectedResponseException e) {
					DeviceManager.getTag();
					notifyError(callback, RAError.UNEXPECTED_RESPONSE);
				}
			}
		});
	}

	/**
	 * Builds DeviceCapabilitySet from a GetDeviceInfo reply. A missing required key or a wrong
	 * parameter becomes UnexpectedResponseException. RelatedIDs, CapabilityCount and AppNameCount
	 * are optional and fall back to empty or default values.
	 */
	public DeviceCapabilitySet fetchDeviceInfo(String deviceId) throws RpcExecutionException, RpcCallException,
			UnexpectedResponseException {
		try {
			// GetDeviceInfo is sent with no argument bundle; the target device is chosen only by
			// deviceId.
			TpBundle args = null;
			TpBundle result = invokeWithResult("GetDeviceInfo", args, deviceId);

			String deviceName = result.getValue_String("UserFriendlyName");
			String modelName = result.getValue_String("ModelName");
			// One buffer is passed to every formatIndexedKey call below to build the per-index key
			// names.
			StringBuilder sb = new StringBuilder();

			List<DeviceEntry2> deviceAssetList = new ArrayList<DeviceEntry2>();
			// IconCount and all five fields of each icon are required: a missing key throws
			// InvalidKeyException, which the outer catch turns into UnexpectedResponseException. A
			// count of 0 gives an empty list.
			for (long i = 0, cnt = result.getValue_UInt32("IconCount"); i < cnt; i++) {
				long width = result.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(sb, "IconWidth", i));
				long height = result.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(sb, "IconHeight", i));
				long bitDepth = result.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(sb, "IconDepth", i));
				String name = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb, "IconName", i));
				String mimeType = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb, "IconMimeType", i));

				deviceAssetList.add(new DeviceEntry2(name, mimeType, width, height, bitDepth));
			}

			Map<String, Boolean> macAddresses = new HashMap<String, Boolean>();
			// A MAC is flagged true only when IsIDSrcMacAddr is exactly 1; any other value, such
			// as 2, gives false. A MAC listed twice keeps the flag of its last entry.
			for (long i = 0, cnt = result.getValue_UInt32("MacAddrCount"); i < cnt; i++) {
				String macAddr = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb, "MacAddr", i));
				boolean used = (result.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(sb, "IsIDSrcMacAddr",
						i)) == 1);

				macAddresses.put(macAddr, used);
			}

			Map<Protocol, String> relatedIds = new HashMap<Protocol, String>();

			TpBundle relatedIDs = null;
			// RelatedIDs is optional: a missing container leaves relatedIDs null and the map
			// empty.
			try {
				relatedIDs = result.getValue_TpContainer("RelatedIDs");
			} catch (InvalidKeyException e) {
				// ignored, then relatedIDs = null
			}

			if (relatedIDs != null) {
				// Once the container exists, its Count and each Type and ID are required. Unknown
				// protocol types are skipped, and a later entry for the same protocol replaces an
				// earlier one. DLNA IDs are prefixed, so "abc" becomes "uuid:abc" while "uuid:abc"
				// stays as is.
				for (long i = 0, cnt = relatedIDs.getValue_UInt32("Count"); i < cnt; i++) {
					try {
						Protocol prot = Protocol.getProtocol(relatedIDs.getValue_String(RemoteAccessUtils
								.formatIndexedKey(sb, "Type", i)));
						String id = relatedIDs.getValue_String(RemoteAccessUtils.formatIndexedKey(sb, "ID", i));
						if (prot == Protocol.DLNA && !id.startsWith("uuid:")) {
							id = "uuid:" + id;
						}
						relatedIds.put(prot, id);
					} catch (UndefinedEnumException e) {
						// ignore unknown protocol.
					}
				}
			}

			Map<DeviceCapability, String> capabilities;

			// The two-argument read returns 0 when CapabilityCount is absent, which selects the
			// fallback branch below.
			long capabilityCnt = result.getValue_UInt32("CapabilityCount", 0);
			if (0 < capabilityCnt) {
				Map<DeviceCapability, String> tmp = new HashMap<DeviceCapability, String>();
				for (long i = 0L; i < capabilityCnt; i++) {
					try {
						String target = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb, "Capability", i));
						// Each entry is a name with an optional version: "name" maps to UNKNOWN,
						// "name:2.0" maps to "2.0", and an entry with two or more colons, such as
						// "a:b:c", adds nothing. Entries naming an unknown capability are skipped,
						// and a repeated name keeps its last version.
						String[] capability = target.split(":");
						if (capability.length == 1) {
							tmp.put(DeviceCapability.getCapability(capability[0]), UNKNOWN);
						} else if (capability.length == 2) {
							tmp.put(DeviceCapability.getCapability(capability[0]), capability[1]);
						}
					} catch (UndefinedEnumException e) {
						continue;
					} catch (IllegalResponseException e) {
						continue;
					}
				}
				// When CapabilityCount is positive, the parsed map is used even if every entry was
				// skipped, so the defaults apply only to a zero or absent count.
				capabilities = Collections.unmodifiableMap(tmp);
			} else {
				// If the remote device doesn't list up the capabilities,
				// default ones are used.
				if ("nasne".equals(modelName)) {
					capabilities = NASNE_CAPABILITIES;
				} else {
					// Also reached when modelName is null, since equals is called on the literal.
					capabilities = DEFAULT_CAPABILITIES;
				}
			}

			// AppNameCount defaults to 0 when absent; null or empty names are skipped and
			// duplicates collapse in the set.
			long appNameCnt = result.getValue_UInt32("AppNameCount", 0L);
			Set<String> appNames = new HashSet<String>();
			for (long i = 0L; i < appNameCnt; i++) {
				String applicationName = result.getValue_String(RemoteAccessUtils.formatIndexedKey(sb, "AppName", i));
				if (TextUtils.isEmpty(applicationName)) {
					continue;
				}
				appNames.add(applicationName);
			}
			Set<String> applicationNames = Collections.unmodifiableSet(appNames);

			return new DeviceCapabilitySet(deviceName, modelName, macAddresses, relatedIds, capabilities,
					applicationNames, deviceAssetList);

		} catch (InvalidParameterException ex) {
			throw new UnexpectedResponseException(ex.getMessage());
		} catch (InvalidKeyException ex) {
			throw new UnexpectedResponseException(ex.getMessage());
		}
	}

	/**
	 * Asks GetDeviceInfo2 for GCMRegistrationID as raw bytes and decodes all but the last byte
	 * with the platform default charset. For example, 5 bytes decode the first 4, and 0 bytes give
	 * "" thanks to Math.max. A missing key or wrong parameter yields an empty ID instead of an
	 * exception; RPC failures still propagate.
	 */
	public DeviceIdHolder fetchGcmRegistrationId(String deviceId) throws RpcExecutionException, RpcCallException,
			UnexpectedResponseException {
		try {
			TpBundle baseBundle = invokeWithResult("GetDeviceInfo2", null, deviceId);
			byte[] gcmRegId = baseBundle.getValue_Data("GCMRegistrationID");
			return new DeviceIdHolder(new String(gcmRegId, 0, Math.max(0, gcmRegId.length - 1)));
		} catch (InvalidParameterException e) {
			return new DeviceIdHolder("");
		} catch (InvalidKeyException e) {
			return new DeviceIdHolder("");
		}
	}

	/**
	 * Static entry point used by updateDeviceInfo; it only delegates to sendDeviceInfo on the
	 * given instance.
	 */
	public static void applyDeviceInfo(DeviceManager self, DeviceId deviceInfo) throws RpcExecutionException,
			RpcCallException {
		self.sendDeviceInfo(deviceInfo);
	}

	/**
	 * Sends data.deviceId as UserFriendlyName through SetDeviceInfo on the local device. The reply
	 * bundle is ignored, so success means only that no RPC exception was thrown.
	 */
	public final void sendDeviceInfo(DeviceId data) throws RpcExecutionException, RpcCallException {
		TpBundle baseBundle = new TpBundle();
		baseBundle.setValue_String("UserFriendlyName", data.deviceId);
		invokeWithResult("SetDeviceInfo", baseBundle, RemoteAccessUtils.getLocalId());
	}

	/**
	 * Renames this device on the RA executor and calls onSuccess on the RA thread; any
	 * RpcException is reported by its error code.
	 */
	public void updateDeviceInfo(final DeviceId deviceInfo, final UpdateCallback callback) {
		if (!RAManager.getInstance().checkStarted(callback))
			return;

		RemoteAccessUtils.checkNotNullArgs(deviceInfo);

		runOnRaExecutor(new Runnable() {
			@Override
			public void run() {
				DeviceManager.getTag();
				try {
					applyDeviceInfo(DeviceManager.this, deviceInfo);
					runOnRaThread(new Runnable() {
						@Override
						public void run() {
							DeviceManager.getTag();
							callback.onSuccess();
						}
					});
				} catch (RpcException e) {
					DeviceManager.getTag();
					notifyErrorCode(callback, e.getErrorCode());
				}
			}
		});
	}
}
