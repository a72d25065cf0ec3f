/*
 * Holds the string codes for resolution and storage, and the key names for the fields of a
 * transfer result. It only declares values and has no state or behaviour of its own.
 */
package com.draratro.tvsideview.common.activitylog;

import androidx.annotation.NonNull;

public final class TransferResult {

    /**
     * resolutionを表す定数群です。
     */
    public enum Resolution {
        SD("sd"),
        HD("hd");

        /**
         * Lower-case code sent for this resolution.
         */
        @NonNull
        public final String value;

        Resolution(@NonNull final String value) {
            this.value = value;
        }

        /**
         * Returns a new array on each call, so changing it does not affect other callers.
         */
        public static Resolution[] getAllResolutions() {
            return new Resolution[] { SD, HD };
        }
    }

    /**
     * ストレージ種別を表す定数群です。
     */
    public enum Storage {
        InternalStorage("internal_storage"),
        SdCard("sd_card");

        /**
         * Lower-case code sent for this storage type.
         */
        @NonNull
        public final String value;

        Storage(@NonNull final String value) {
            this.value = value;
        }

        /**
         * Returns a new array on each call, so changing it does not affect other callers.
         */
        public static Storage[] getAllStorages() {
            return new Storage[] { InternalStorage, SdCard };
        }
    }

    /**
     * Key names for transfer-result fields; the unknown-prefixed keys sit beside their plain
     * counterparts.
     */
    public static final String KEY_RESULT = "result";
    public static final String KEY_STORAGE = "storage";
    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_DEVICE_TYPE_NAME = "deviceTypeName";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_SRV_NAME = "srvName";
    public static final String KEY_PROGRAM_NAME = "programName";
    public static final String KEY_SIZE = "size";
    public static final String KEY_UNKNOWN_DEVICE_TYPE_NAME = "unknownDeviceTypeName";
    public static final String KEY_UNKNOWN_SRV_NAME = "unknownSrvName";
    public static final String KEY_UNKNOWN_PROGRAM_NAME = "unknownProgramName";
}
