package com.draratro.tvsideview.common.remoteaccess;

import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;

import static com.draratro.tvsideview.common.remoteaccess.RemoteAccessUtils.checkNotNullArgs;

/**
 * Single client for the power manager service, reached through getInstance.
 */
public final class PowerControlClient extends RpcServiceBase {

    public static final String logTag = PowerControlClient.class.getSimpleName();

    @Override
    public String getServiceName() {
        return "telepathy.device.powermgr";
    }

    public static PowerControlClient instance = null;

    /**
     * Get the singleton instance.
     */
    public static synchronized PowerControlClient getInstance() {
        // getInstance is synchronized, so concurrent first calls still build only one client.
        if (instance == null) {
            instance = new PowerControlClient();
        }
        return instance;
    }

    /**
     * Tells the remote device to switch on.
     *
     * @param deviceId ID of the remote device
     * @param callback Callback which will notify about the result of the operation.
     */
    public void powerOn(final String deviceId, final PowerCommandCallback callback) {
        // When checkStarted returns false, the method returns with no further reporting here. The
        // null check below is also skipped in that case.
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }

        // Checked on the caller's thread, so a null ID fails before anything is queued.
        checkNotNullArgs(deviceId);

        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                RaLog.logDebugTagged(logTag, "Sending power-on request to device " + deviceId);

                try {
                    // The result reaches the callback on the RA thread. Errors go through
                    // notifyErrorCode with the device's code.
                    sendPowerOn(deviceId);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            RaLog.logDebugTagged(logTag, "Power-on was successful");
                            callback.onSuccess();
                        }
                    });
                } catch (RpcException e) {
                    RaLog.logError("Failed to switch on device: ", e);
                    notifyErrorCode(callback, e.getErrorCode());
                }
            }
        });
    }

    /**
     * Tells the remote device to switch off.
     *
     * @param deviceId ID of the remote device
     * @param callback Callback which will notify about the result of the operation.
     */
    public void powerOff(final String deviceId, final PowerCommandCallback callback) {
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }

        checkNotNullArgs(deviceId);

        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                RaLog.logDebugTagged(logTag, "Sending power-off request to device " + deviceId);

                try {
                    sendPowerOff(deviceId);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            RaLog.logDebugTagged(logTag, "Power-off was successful");
                            callback.onSuccess();
                        }
                    });
                } catch (RpcException e) {
                    RaLog.logError("Failed to switch off device: ", e);
                    notifyErrorCode(callback, e.getErrorCode());
                }
            }
        });
    }

    public final void sendPowerOn(String deviceId)
            throws RpcExecutionException, RpcCallException {
        // Power commands go to deviceId itself with no arguments. The NexTV calls go to the local
        // ID instead.
        invokeVoid("PowerOn", null, deviceId);
    }

    public final void sendPowerOff(String deviceId)
            throws RpcExecutionException, RpcCallException {
        invokeVoid("PowerOff", null, deviceId);
    }

    /**
     * Fetches the power status of the remote device.
     *
     * @param deviceId ID of the remote device
     * @param callback Callback which will notify about the result of the operation.
     */
    public void fetchPowerState(final String deviceId, final PowerStateCallback callback) {
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }

        checkNotNullArgs(deviceId);

        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                RaLog.logDebugTagged(logTag, "Fetching power state of device " + deviceId);

                try {
                    final PowerStatus status = queryPowerState(deviceId);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null nextState means the device is not changing state, so only
                            // onPowerStateReported is called.
                            if (status.nextState == null) {
                                callback.onPowerStateReported(status.currentState);
                            } else {
                                callback.onPowerStateChanged(status.currentState, status.nextState, status.stateChangeProgress);
                            }
                        }
                    });
                } catch (RpcException e) {
                    RaLog.logError("Failed to fetch power state: ", e);
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    RaLog.logError("Unexpected response: ", e);
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        });
    }

    /**
     * Queries the device for its power state.
     * @throws RpcExecutionException if remote device returns an error code
     * @throws RpcCallException if the service could not be invoked at all
     * @throws UnexpectedResponseException if the result cannot be parsed
     */
    public final PowerStatus queryPowerState(String deviceId)
            throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        try {
            TpBundle result = invokeWithResult("GetPowerState", null, deviceId);

            // CurrentPowerState is required. If it is missing, the outer catch turns this into
            // UnexpectedResponseException.
            PowerState curState = PowerState.getState(result.getValue_UInt32("CurrentPowerState"));

            PowerState nextState;
            // NextPowerState is optional. If it is absent, the value is null and fetchPowerState
            // reports a stable state.
            try {
                nextState = PowerState.getState(result.getValue_UInt32("NextPowerState"));
            } catch (InvalidKeyException e) {
                nextState = null;
            }

            long progress;
            // If StateChangeProgress is absent, progress defaults to 0 and no error is raised.
            try {
                progress = result.getValue_UInt32("StateChangeProgress");
            } catch (InvalidKeyException e) {
                progress = 0;
            }

            return new PowerStatus(curState, nextState, progress);
        } catch (InvalidKeyException | InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    public interface PowerSuccessCallback extends ErrorCallback {
        void onSuccess();
    }

    public interface PowerCommandCallback extends ErrorCallback {
        void onSuccess();
    }

    /**
     * A callback that will be notified about the power state of the remote device.<br>
     * If the remote device is currently changing its power state, the onPowerStateChanged method
     * will be called, otherwise the onPowerStateReported method will be called.
     */
    public interface PowerStateCallback extends ErrorCallback {
        /**
         * Called if the remote device is in a stable power state.
         * @param currentState The current power state of the device
         */
        void onPowerStateReported(PowerState currentState);

        /**
         * Called if the remote device is in the process of changing the power state.
         * @param currentState The current power state of the device
         * @param nextState The next power state of the device
         * @param progress Progress of the power state change
         */
        void onPowerStateChanged(PowerState currentState, PowerState nextState, long progress);
    }

    /**
     * A null nextState marks a stable state, and stateChangeProgress is then 0 unless the device
     * sent a value.
     */
    public static class PowerStatus {

        public final PowerState currentState;
        public final PowerState nextState;
        public final long stateChangeProgress;

        public PowerStatus(PowerState currentState, PowerState nextState, long stateChangeProgress) {
            this.currentState = currentState;
            this.nextState = nextState;
            this.stateChangeProgress = stateChangeProgress;

            RaLog.logDebugTagged(logTag, "Received PowerStatus: CurrentPowerState=" + currentState + ", NextPowerState=" + nextState);
        }

    }

}
