package com.draratro.tvsideview.common.remoteaccess;

import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;

import static com.draratro.tvsideview.common.remoteaccess.RemoteAccessUtils.checkNotNullArgs;
import static com.draratro.tvsideview.common.remoteaccess.RemoteAccessUtils.formatIndexedKey;
import static com.draratro.tvsideview.common.remoteaccess.RemoteAccessUtils.getLocalId;

/**
 * Client for the NexTVRAManager service.
 */
public class NexTvRaClient extends RpcServiceBase {

    /**
     * Service name that getServiceName returns for every RPC made by this client.
     */
    public static final String NEXTV_SERVICE_NAME = "telepathy.device.nextvramgr.client";
    public static final String logTag = NexTvRaClient.class.getSimpleName();

    public interface DeviceListCallback extends ErrorCallback {
        void onDeviceListReceived(RequestGroup deviceList);
    }

    public interface StatusCallback extends ErrorCallback {
        void onStatusReceived(RaStatus status);
    }

    @Override
    public String getServiceName() {
        return NEXTV_SERVICE_NAME;
    }

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static NexTvRaClient instance = null;

    /**
     * Get the singleton instance.
     */
    public static synchronized NexTvRaClient getInstance() {
        // getInstance is synchronized, so two threads calling it for the first time still get one
        // shared client.
        if (instance == null) {
            instance = new NexTvRaClient();
        }
        return instance;
    }

    /**
     * Fetch the status of the NexTVRAManager server on the specified device.<br>
     * <br>
     * These methods are <b>asynchronous</b>. The results will be reported by invoking a method in
     * the passed callback.
     *
     * @param deviceId ID of the remote device
     * @param callback Callback which will notify about the result of the operation.
     */
    public void fetchStatus(final String deviceId, final StatusCallback callback) {
        // When checkStarted returns false, nothing is queued and the callback goes only to
        // checkStarted. The null check below is also skipped in that case.
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        // Runs on the caller's thread before any work is queued, so a null device ID fails here
        // and not on the executor.
        checkNotNullArgs(deviceId);

        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                RaLog.logDebugTagged(logTag, "Fetching status for device " + deviceId);

                try {
                    // Registers a P2P connection to the remote device before the status query is
                    // sent.
                    SystemManager.getInstance().addP2pConnectionIgnoringLegacy(deviceId);

                    final RaStatus status = queryStatus(deviceId);
                    // The result reaches the callback on the RA thread, not on the executor thread
                    // that ran the query.
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            RaLog.logDebugTagged(logTag, "Status fetch was successful");
                            callback.onStatusReceived(status);
                        }
                    });
                } catch (RpcException e) {
                    RaLog.logError("Failed to fetch status: ", e);
                    // The device's own error code is passed on to the callback unchanged.
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    RaLog.logError("Unexpected response: ", e);
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        });
    }

    /**
     * Fetch the list of devices registered to the local device on the specified remote device.<br>
     * <br>
     * These methods are <b>asynchronous</b>. The results will be reported by invoking a method in
     * the passed callback.
     *
     * @param deviceId ID of the remote device
     * @param callback Callback which will notify about the result of the operation.
     */
    public void fetchDeviceList(final String deviceId, final DeviceListCallback callback) {
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        checkNotNullArgs(deviceId);

        // Same flow as fetchStatus: register the P2P connection, query, then report on the RA
        // thread.
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                RaLog.logDebugTagged(logTag, "Fetching device list for device " + deviceId);

                try {
                    SystemManager.getInstance().addP2pConnectionIgnoringLegacy(deviceId);

                    final RequestGroup deviceList = queryDeviceList(deviceId);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            RaLog.logDebugTagged(logTag, "Device list fetch was successful");
                            callback.onDeviceListReceived(deviceList);
                        }
                    });
                } catch (RpcException e) {
                    RaLog.logError("Failed to fetch device list: ", e);
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    RaLog.logError("Unexpected response: ", e);
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        });
    }

    /**
     * Query the device for list of registered devices.
     * @throws RpcException if device returns an error code in response to the call
     * @throws RpcCallException if the call could not be performed
     * @throws UnexpectedResponseException if the result cannot be parsed
     */
    public final RequestGroup queryDeviceList(String deviceId)
            throws UnexpectedResponseException, RpcException, RpcCallException {
        TpBundle args = new TpBundle();
        try {
            args.setValue_ID("DeviceID", deviceId);

            // The call goes to the local ID. The remote device is named only by the DeviceID
            // argument.
            TpBundle result = invokeWithResult("GetDeviceList", args, getLocalId());

            // Defaults to 0 when the response has no MaxEntryCount.
            long maxEntryCount = result.getValue_UInt32("MaxEntryCount", 0L);

            RequestGroup group = new RequestGroup(maxEntryCount);

            // One builder is reused for every indexed key name in the loop.
            StringBuilder sb = new StringBuilder();
            // Count is read without a default, so a missing Count ends in
            // UnexpectedResponseException. A Count of 0 returns an empty group.
            for (long i = 0; i < result.getValue_UInt32("Count"); i++) {
                // Every field of entry i is read under its own indexed key. A missing field fails
                // the whole list, not just that entry.
                String tpId = result.getValue_ID(formatIndexedKey(sb, "TpID", i));
                String deviceFriendlyName = result.getValue_String(formatIndexedKey(sb, "DeviceFriendlyName", i));
                String raAppName = result.getValue_String(formatIndexedKey(sb, "RemoteAccessAppName", i));
                String mediaPlayerName = result.getValue_String(formatIndexedKey(sb, "MediaPlayerName", i));
                long expireInfo = result.getValue_UInt32(formatIndexedKey(sb, "ExpireInfo", i));

                DeviceEntry3 device = new DeviceEntry3(tpId, deviceFriendlyName, raAppName, mediaPlayerName, expireInfo);
                group.items.add(device);
            }

            return group;
        } catch (InvalidKeyException | InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Query the device for its NexTV RA status.
     * @throws RpcException if device returns an error code in response to the call
     * @throws RpcCallException if the call could not be performed
     * @throws UnexpectedResponseException if the result cannot be parsed
     */
    public final RaStatus queryStatus(String deviceId)
            throws UnexpectedResponseException, RpcException, RpcCallException {
        TpBundle args = new TpBundle();
        try {
            args.setValue_ID("DeviceID", deviceId);

            // As in queryDeviceList, the call goes to the local ID and the device is passed as
            // DeviceID.
            TpBundle result = invokeWithResult("GetNexTVRAStatus", args, getLocalId());

            // Both reads have a default of 0, so an empty response gives "not registered" with an
            // expire value of 0.
            int registered = (int) result.getValue_UInt32("RARegistered", 0L);
            long expireInfo = result.getValue_UInt32("ExpireInfo", 0L);

            return new RaStatus(registered, expireInfo);
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

}
