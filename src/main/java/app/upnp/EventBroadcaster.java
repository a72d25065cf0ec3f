package app.upnp;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.scalar.webapi.lib.devicefinder.android.PDeviceInfo;

import ssdp.DeviceInfo2;
import ssdp.DiscoveryListener;

/**
 * {@code DiscoveryListener} that sends discovery events as broadcast intents.
 */
public class EventBroadcaster implements DiscoveryListener {
    public final Context context;
    public final boolean useLocalBroadcast;

    /**
     * Constructor.
     *
     * @param context which is used to send broadcast. Must not be null.
     * @param useLocalBroadcast If true, EventBroadcaster uses LocalBroadcast to send event. otherwise use GlobalBroadcast.
     * @throws IllegalArgumentException Received invalid arguments.
     */
    public EventBroadcaster(Context context, boolean useLocalBroadcast) {
        // Failing here means sendIntent never runs with a null context.
        if (context == null) {
            throw new IllegalArgumentException("null argument is not allowed.");
        }

        this.context = context;
        this.useLocalBroadcast = useLocalBroadcast;
    }

    /**
     * Called when UPnP device is discovered.
     *
     * @param deviceInfo Discovered device information.
     */
    @Override
    public void onDeviceFound(DeviceInfo2 deviceInfo) {
        Intent intent = new Intent(DeviceFinderIntents.ACTION_DISCOVERED);
        // Wrapped in PDeviceInfo so it can travel as an intent extra. Receivers read it under
        // EXTRA_DEVICE_INFO.
        intent.putExtra(DeviceFinderIntents.EXTRA_DEVICE_INFO, new PDeviceInfo(deviceInfo));
        sendIntent(intent);
    }

    /**
     * Called when UPnP device is lost.
     *
     * @param uuid uuid of UPnP device which is lost.
     */
    @Override
    public void onDeviceLost(String uuid) {
        Intent intent = new Intent(DeviceFinderIntents.ACTION_LOST);
        intent.putExtra(DeviceFinderIntents.EXTRA_LOST_UUID, uuid);
        sendIntent(intent);
    }

    /**
     * Called when sending to a network interface failed.
     *
     * @param nif network interface for which sending failed.
     */
    @Override
    public void onInterfaceError(String nif) {
        Intent intent = new Intent(DeviceFinderIntents.ACTION_SEND_FAILURE);
        intent.putExtra(DeviceFinderIntents.EXTRA_FAILURE_NIF, nif);
        sendIntent(intent);
    }

    public final void sendIntent(Intent intent) {
        if (useLocalBroadcast) {
            // Local broadcasts reach only receivers registered with LocalBroadcastManager, and
            // those never see global broadcasts, so the flag must match the receivers.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // No permission is given, so any app registered for the action can receive it.
            context.sendBroadcast(intent);
        }
    }
}
