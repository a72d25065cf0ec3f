package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.content.Context;
import android.os.Handler;

import com.draratro.scalar.webapi.lib.devicefinder.DeviceInfo;
import com.draratro.scalar.webapi.lib.devicefinder.EventEmitter;
import com.draratro.scalar.webapi.lib.devicefinder.UpnpDeviceFinder;

/**
 * Implements factory method of {@link UpnpDeviceFinder}.
 */
public final class AndroidUpnpDeviceFinderFactory {
    private AndroidUpnpDeviceFinderFactory() {
    }

    /**
     * Creates new instance of {@link UpnpDeviceFinder} with EventEmitter based on BroadcastReceiver.
     * Returned UpnpDeviceFinder instance emits events to Android's broadcast system.
     * You need to register BroadcastReceiver which has IntentFilter with action that is defined
     * in {@link IntentDefinitions}.
     * Closing {@link UpnpDeviceFinder} before exiting is recommended for performance,
     * calling release() method.
     *
     * @param context Context instance.
     * @return UpnpDeviceFinder instance.
     * @throws IllegalArgumentException when argument is null.
     */
    public static UpnpDeviceFinder createNewWithBroadcast(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context argument must not be null.");
        }
        Context applicationContext = context.getApplicationContext();
        return new AndroidUpnpDeviceFinder(applicationContext, new BroadcastEmitter(applicationContext, false));
    }

    /**
     * Creates new instance of {@link UpnpDeviceFinder} with EventEmitter based on LocalBroadcastReceiver.
     * Returned UpnpDeviceFinder instance emits events to Android's local broadcast system.
     * You need to register BroadcastReceiver which has IntentFilter with action that is defined
     * in {@link IntentDefinitions}.
     * Closing {@link UpnpDeviceFinder} before exiting is recommended for performance,
     * calling release() method.
     *
     * @param context Context instance.
     * @return UpnpDeviceFinder instance.
     * @throws IllegalArgumentException when argument is null.
     */
    public static UpnpDeviceFinder createNewWithLocalBroadcast(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context argument must not be null.");
        }
        Context applicationContext = context.getApplicationContext();
        return new AndroidUpnpDeviceFinder(applicationContext, new BroadcastEmitter(applicationContext, true));
    }

    /**
     * Creates new instance of {@link UpnpDeviceFinder} with specified EventEmitter.
     * Closing {@link UpnpDeviceFinder} before exiting is recommended for performance,
     * calling release() method.
     *
     * @param context Context instance.
     * @param emitter EventEmitter instance.
     * @return UpnpDeviceFinder instance.
     * @throws IllegalArgumentException when arguments are null.
     */
    public static UpnpDeviceFinder createNew(Context context, final EventEmitter emitter) {
        if (context == null) {
            throw new IllegalArgumentException("Context argument must not be null.");
        }
        if (emitter == null) {
            throw new IllegalArgumentException("EventEmitter argument must not be null.");
        }
        Context applicationContext = context.getApplicationContext();
        final Handler handler = new Handler(applicationContext.getMainLooper());
        // Forward every event to the given emitter on the main thread.
        return new AndroidUpnpDeviceFinder(applicationContext, new EventEmitter() {
            @Override
            public void onDiscovered(final DeviceInfo deviceInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        emitter.onDiscovered(deviceInfo);
                    }
                });
            }

            @Override
            public void onLost(final String uuid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        emitter.onLost(uuid);
                    }
                });
            }

            @Override
            public void onFailedToSend(final String nif) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        emitter.onFailedToSend(nif);
                    }
                });
            }
        });
    }
}
