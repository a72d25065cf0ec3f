package com.draratro.huey.dlna;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Receives the GENA events the UPnP stack hands to dlnaNotifyGenaEvents and passes each one on to
 * every registered IHueyGenaEventListener.
 */
public class HueyGenaObserver {
    private static final String TAG = "Huey";

    private final RemoteCallbackList<IHueyGenaEventListener> mListeners = new RemoteCallbackList<IHueyGenaEventListener>();

    public void registerListener(IHueyGenaEventListener listener) {
        if (listener != null) {
            mListeners.register(listener);
        }
    }

    public void unregisterListener(IHueyGenaEventListener listener) {
        if (listener != null) {
            mListeners.unregister(listener);
        }
    }

    /**
     * One or more property-set events of a subscribed service.
     */
    public synchronized void onEvent(byte[] events) {
        int n = mListeners.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    mListeners.getBroadcastItem(i).onEvent(events);
                } catch (RemoteException e) {
                    Log.w(TAG, "GENA listener is gone", e);
                }
            }
        } finally {
            mListeners.finishBroadcast();
        }
    }

    /**
     * The subscription state of the device udn changed.
     */
    public synchronized void onStateChanged(String udn, int status) {
        int n = mListeners.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    mListeners.getBroadcastItem(i).onStateChanged(udn, status);
                } catch (RemoteException e) {
                    Log.w(TAG, "GENA listener is gone", e);
                }
            }
        } finally {
            mListeners.finishBroadcast();
        }
    }
}
