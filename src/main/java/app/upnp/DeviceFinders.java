/*
 * Builds UPnP device finders that keep the application context and wrap the SSDP finder in
 * UpnpDeviceFinder, differing only in how discovery events reach the caller: a listener called on
 * the main thread, a global broadcast, or an in-process local broadcast. Each factory rejects a
 * null context with IllegalArgumentException.
 */
package app.upnp;

import android.content.Context;
import android.os.Handler;

import ssdp.DeviceFinder;
import ssdp.DeviceInfo2;
import ssdp.DiscoveryListener;

/**
 * This is a factory class to make a device finder.
 */
public final class DeviceFinders {

    /**
     * Create a {@code DeviceFinder} whose listener callbacks are posted to the main thread.
     */
    public static DeviceFinder create(Context context, final DiscoveryListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context argument must not be null.");
        }

        if (listener == null) {
            throw new IllegalArgumentException("EventEmitter argument must not be null.");
        }

        // The application context lives as long as the process, so neither the finder nor the
        // handler holds on to a shorter-lived context passed in by the caller.
        context = context.getApplicationContext();
        // Each event is re-posted to this handler, so the listener runs later on the main thread,
        // in posting order, whichever thread the discovery code reports from.
        final Handler handler = new Handler(context.getMainLooper());
        return new UpnpDeviceFinder(context, new DiscoveryListener() {
            @Override
            public void onDeviceFound(final DeviceInfo2 info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceFound(info);
                    }
                });
            }

            @Override
            public void onDeviceLost(final String uuid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceLost(uuid);
                    }
                });
            }

            @Override
            public void onInterfaceError(final String nif) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterfaceError(nif);
                    }
                });
            }
        });
    }

    /**
     * Create a {@code DeviceFinder} which notifies result via global broadcast framework.
     */
    public static DeviceFinder createGlobal(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context argument must not be null.");
        }

        context = context.getApplicationContext();
        // false makes EventBroadcaster use Context.sendBroadcast, so the intents can reach
        // receivers outside this process.
        return new UpnpDeviceFinder(context, new EventBroadcaster(context, false));
    }

    /**
     * Create a {@code DeviceFinder} which notifies result via local broadcast framework.
     */
    public static DeviceFinder createLocal(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context argument must not be null.");
        }

        context = context.getApplicationContext();
        // true makes EventBroadcaster use LocalBroadcastManager, so only receivers registered in
        // this process see the events.
        return new UpnpDeviceFinder(context, new EventBroadcaster(context, true));
    }
}
