package com.draratro.scalar.webapi.lib.devicefinder.android;

/**
 * Intent definitions, which represent UPnP device events.
 * {@link AndroidUpnpDeviceFinderFactory#createNewWithBroadcast(android.content.Context)}
 * uses these definitions to emit events to Android's broadcast system.
 */
public final class IntentDefinitions {
    private IntentDefinitions() {
    }

    /**
     * Action string of new device discovered.
     */
    public static final String ACTION_DEVICE_DISCOVERED = "com.draratro.scalar.webapi.lib.devicefinder.discovered";

    /**
     * Key String of discovered device information in {@link #ACTION_DEVICE_DISCOVERED}.
     */
    public static final String EXTRA_DISCOVERED_DEVICE_INFO = "com.draratro.scalar.webapi.lib.devicefinder.discovered.deviceinfo";

    /**
     * Action string of device's offline notification.
     */
    public static final String ACTION_DEVICE_LOST = "com.draratro.scalar.webapi.lib.devicefinder.lost";

    /**
     * Key String of lost device's UDN as uuid in {@link #ACTION_DEVICE_LOST}.
     */
    public static final String EXTRA_LOST_UUID = "com.draratro.scalar.webapi.lib.devicefinder.lost.uuid";

    /**
     * Action string of sending M-SEARCH packet failed.
     */
    public static final String ACTION_SEND_FAILURE = "com.draratro.scalar.webapi.lib.devicefinder.sendfailure";

    /**
     * Key String of sending M-SEARCH packet failed in {@link #ACTION_SEND_FAILURE}.
     */
    public static final String EXTRA_FAILED_NIF = "com.draratro.scalar.webapi.lib.devicefinder.failure.nif";
}
