package com.draratro.csx.enclave.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.draratro.csx.enclave.proguard.Keep;

import java.util.UUID;

/**
 * Utility class to obtain environmental information for building common API.
 *
 */
@Keep
public class EnvironmentValues {
    /**
     * The ".java" suffix is part of the tag, giving "EnvironmentValues.java".
     */
    private static final String TAG = EnvironmentValues.class.getSimpleName() + ".java";

    private EnvironmentValues() {;}

    /**
     * Create a unique ID.
     *
     * @return created unique ID
     */
    @Keep
    public static String createUniqueId() {
        // A new random UUID on every call, in 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    /**
     * Get serial number of unique hardware.
     *
     * @param param Context used to read the Android ID when the serial is unknown
     *
     * @return Serial number of unique hardware.
     *
     */
    @Keep
    public static String getHardwareSerial(final Object param) {
        String serial = Build.SERIAL;
        // The match ignores case. Any other serial value is returned unchanged.
        if (serial.equalsIgnoreCase("unknown")) {
            // Fall back to the Android ID when Build.SERIAL is "unknown".
            if(param instanceof Context) {
                CommonLog.w(TAG, "getHardwareSerial() returns Android ID since Build.SERIAL is invalid");
                final Context context = (Context)param;
                // This can still be null when the setting is absent.
                serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                CommonLog.e(TAG, "getHardwareSerial() parameter is not Context object");
                // Callers must handle null when no Context was given.
                serial = null;
            }
        }
        return serial;
    }

    /**
     * Get model name of the device.
     *
     * @return Model name of this device.
     *
     */
    @Keep
    public static String getModel() { return Build.MODEL; }

    /**
     * Get version of OS of the device.
     *
     * @return Version of this device.
     *
     */
    @Keep
    public static String getVersion() { return Build.VERSION.RELEASE; }
}
