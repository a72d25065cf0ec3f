package com.draratro.scalar.devicefinder.android;

/**
 * Action and extra keys used by LocalBroadcastEmitter. Receivers must register and read with these
 * exact strings, since a mismatched key yields no intent or a null extra.
 */
public class IntentDefinitions {

    /**
     * 'Device discovered' action constant. <br>
     * Extra of this action should include <code>EXTRA_DISCOVERED_DEVICE_INFO</code>.
     */
    public static final String DEVICE_DISCOVERED_ACTION       = "com.draratro.scalar.devicefinder.discovered";

    /**
     * 'Device lost' action constant. <br>
     * Extra of this action should include <code>EXTRA_LOST_UUID</code>.
     */
    public static final String DEVICE_LOST_ACTION             = "com.draratro.scalar.devicefinder.lost";

    /**
     * SSDP message sending failure action constant.
     * Extra of this action should include <code>EXTRA_FAILED_NIF</code>.
     */
    public static final String SEND_FAILURE_ACTION            = "com.draratro.scalar.devicefinder.sendfailure";

    // for DEVICE_DISCOVERED_ACTION
    /**
     * <code>Parcelable</code> extra constant that data type is <code>PDeviceInfo</code> for discovered device.
     * @see PDeviceInfo
     */
    public static final String EXTRA_DISCOVERED_DEVICE_INFO   = "com.draratro.scalar.devicefinder.discovered.deviceinfo";

    // for DEVICE_LOST_ACTION
    /**
     * <code>String</code> extra constant for lost device.<br>
     * The value is UDN of lost device.
     */
    public static final String EXTRA_LOST_UUID                = "com.draratro.scalar.devicefinder.lost.uuid";

    // for SEND_FAILURE_ACTION
    /**
     * <code>String</code> extra constant for the network interface that failed to send.<br>
     * The value is local IP address related network interface description.
     */
    public static final String EXTRA_FAILED_NIF               = "com.draratro.scalar.devicefinder.failure.nif";

    /**
     * Holder of constants only, and not meant to be instantiated.
     */
    private IntentDefinitions() {

    }

}
