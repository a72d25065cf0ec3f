package app.upnp;

/**
 * This class defines intent which is used to notify discovery result.
 */
public final class DeviceFinderIntents {
    /**
     * Action of intent when UPnP device is discovered.
     * UPnP device information is stored into extra of the intent.
     * The key of the extra is {@link #EXTRA_DEVICE_INFO}.
     */
    public static final String ACTION_DISCOVERED = "com.draratro.scalar.webapi.lib.devicefinder.discovered";
    /**
     * The extra of intent which stores UPnP device information.
     * UPnP device information is {@link  com.draratro.scalar.webapi.lib.devicefinder.android.PDeviceInfo PDeviceInfo} instance.
     */
    public static final String EXTRA_DEVICE_INFO = "com.draratro.scalar.webapi.lib.devicefinder.discovered.deviceinfo";

    /**
     * Action of intent when UPnP device is lost.
     * UUID of the lost device is stored into extra of the intent.
     * The key of the extra is {@link #EXTRA_LOST_UUID}.
     */
    public static final String ACTION_LOST = "com.draratro.scalar.webapi.lib.devicefinder.lost";
    /**
     * The extra of intent which stores UUID of the lost UPnP device.
     */
    public static final String EXTRA_LOST_UUID = "com.draratro.scalar.webapi.lib.devicefinder.lost.uuid";

    /**
     * Action of intent which notifies failure of sending to network interface.
     * The network interface is stored into extra of the intent.
     * The key of the extra is {@link #EXTRA_FAILURE_NIF}.
     */
    public static final String ACTION_SEND_FAILURE = "com.draratro.scalar.webapi.lib.devicefinder.sendfailure";
    /**
     * The extra of intent which stores the network interface.
     */
    public static final String EXTRA_FAILURE_NIF = "com.draratro.scalar.webapi.lib.devicefinder.failure.nif";
}
