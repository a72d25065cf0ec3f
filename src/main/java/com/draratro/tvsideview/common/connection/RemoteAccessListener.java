package com.draratro.tvsideview.common.connection;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

/** Callbacks for remote access registration results. */
public interface RemoteAccessListener {

    /**
     * The same result type is reported by both registration and unregistration callbacks, along
     * with the affected device.
     */
    public enum RARegResult {
        SUCCESS,
        GENERAL_ERROR,
        REG_REJECTED,
        SERVER_TIME_NOT_ADJUSTED,
        ERROR_DETECT_SECURITY_RISK,
        ERROR_DETECT_ILLEGAL_PRCESSS_ADBD,
        ERROR_ILLEGAL_LICENSE,
        ERROR_NO_MEMORY,
        ERROR_DETECT_FALSIFICATION,
        ERROR_DETECT_ILLEGAL_PRCESSS,
        ERROR_AUTHORIZED,
        ERROR_NETWORK_OFFLINE,
        ERROR_REMOTE_SERVER,
        ERROR_REMOTE_SERVER_MAINTENANCE,
        REG_NUM_EXCEEDED,
        EXPIRE_AT_REGISTRATION;
    }

    /** For registration. */
    public interface RegistrationCallback {
        /**
         * Called with the result of the registration
         * 
         * @param aResult result of the registration( Refer to {@code RARegResult})
         */
        public void onResult(DeviceRecord device, RARegResult aResult);
    }

    /**
     * Mirrors RegistrationCallback: reports the device and an RARegResult once unregistration
     * finishes.
     */
    public interface UnregistrationCallback {
        /**
         * @param aResult result of the unregistration
         */
        public void onResult(DeviceRecord device, RARegResult aResult);
    }
}
