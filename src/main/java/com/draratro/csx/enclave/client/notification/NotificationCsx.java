/*
 * Wraps a native notification object that also accepts listeners. It offers the same
 * JSON-to-string bridging as Notification for get, push and the update calls, through the shared
 * native calls. Listeners are registered as native listener objects: a Java listener that already
 * is one is used directly, and any other is wrapped in a proxy whose onNotify forwards to it. A
 * map from each Java listener to its native object lets removeListener find what was registered.
 * The map's strong reference also keeps the proxy from being collected and finalized, which would
 * free its native listener, while it is registered.
 */
package com.draratro.csx.enclave.client.notification;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCsx implements INotificationCsx {
    private long swigCPtr;
    protected boolean swigCMemOwn;
    /**
     * The map is keyed by the caller's listener, so that listener's equals and hashCode decide
     * whether an add or remove finds an existing entry.
     */
    private Map<INotificationListener, INotificationNativeListener> m_listenerMap = new HashMap<INotificationListener, INotificationNativeListener>();

    public NotificationCsx(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
        swigCMemOwn = cMemoryOwn;
    }

    public static long getCPtr(NotificationCsx obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * The listener itself is returned when it already is a native listener, so no extra native
     * object is created. Otherwise each call builds a new proxy and, with it, a new native
     * listener.
     */
    private static INotificationNativeListener makeNative(INotificationListener listener) {
        INotificationNativeListener nativeListener = null;
        if (listener instanceof INotificationNativeListener) {
            nativeListener = (INotificationNativeListener) listener;
        } else {
            nativeListener = new INotificationNativeListenerProxy(listener);
        }
        return nativeListener;
    }

    @Override
    public int addListener(INotificationListener listener) {
        if (listener == null) {
            return 201392389;
        }

        int output;
        // Looking up first means a repeat add hands native the same pointer as before. A failed
        // first add leaves the fresh proxy unmapped.
        INotificationNativeListener nativeListener = m_listenerMap.get(listener);
        if (nativeListener == null) {
            nativeListener = makeNative(listener);
        }
        output = INotificationCsxJNI.NotificationCsx_addListener(swigCPtr, this, INotificationNativeListener.getCPtr(nativeListener), nativeListener);
        // Register native listener to Map only if the call succeeded
        if (output == 0) {
            // Adding the same listener again reuses its stored wrapper.
            m_listenerMap.put(listener, nativeListener);
        }
        return output;
    }

    /**
     * Frees the native object at most once and only if owned; after this the pointer is zero for
     * every call.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                INotificationCsxJNI.delete_NotificationCsx(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    @Override
    public int get(JSONObject filter, int[] status, JSONArray[] messages) {
        int output;
        // The flow matches Notification.get: this object's pointer goes to the shared native get,
        // a null filter is sent as null, and a null status array returns 201392389.
        String filterJsonWithoutWrapClass = null;
        if (filter != null) {
            filterJsonWithoutWrapClass = filter.toString();
        }

        if (status == null) {
            return 201392389;
        }

        String[] strBuf = new String[1];
        try {
            output = INotificationModuleJNI.INotification_get(swigCPtr, this, filterJsonWithoutWrapClass, status, strBuf);
        } finally {
            if (strBuf[0] != null) {
                try {
                    messages[0] = new JSONArray(strBuf[0]);
                } catch (JSONException e) {
                    messages[0] = null;
                }
            }
        }
        return output;
    }

    @Override
    public int push(JSONArray tags, JSONObject payload, JSONObject options, JSONObject extras, JSONObject[] response) {
        int output;

        // Tags and payload are required; options and extras are optional and are sent as null when
        // absent.
        if (tags == null) {
            return 201392389;
        }
        String tagsJsonWithoutWrapClass = tags.toString();

        if (payload == null) {
            return 201392389;
        }

        String payloadJsonWithoutWrapClass = null;
        if (payload != null) {
            payloadJsonWithoutWrapClass = payload.toString();
        }

        String optionsJsonWithoutWrapClass = null;
        if (options != null) {
            optionsJsonWithoutWrapClass = options.toString();
        }

        String extrasJsonWithoutWrapClass = null;
        if (extras != null) {
            extrasJsonWithoutWrapClass = extras.toString();
        }

        String strBuf[] = new String[1];
        try {
            output = INotificationModuleJNI.INotification_push(swigCPtr, this, tagsJsonWithoutWrapClass, payloadJsonWithoutWrapClass, optionsJsonWithoutWrapClass, extrasJsonWithoutWrapClass, strBuf);
        } finally {
            // The response is written only when native returned text; unparsable text gives null.
            if (strBuf[0] != null) {
                try {
                    response[0] = new JSONObject(strBuf[0]);
                } catch (JSONException e) {
                    response[0] = null;
                }
            }
        }
        return output;
    }

    @Override
    public int removeListener(INotificationListener listener) {
        int output;
        // An unknown or null listener finds no map entry, so getCPtr gives 0 and native is asked
        // to remove a zero pointer. The map changes only on a 0 result.
        INotificationNativeListener nativeListener = m_listenerMap.get(listener);
        output = INotificationCsxJNI.NotificationCsx_removeListener(swigCPtr, this, INotificationNativeListener.getCPtr(nativeListener), nativeListener);
        // Remove native listener from Map only if the call succeeded
        if (output == 0) {
            m_listenerMap.remove(listener);
        }
        return output;
    }

    @Override
    public int updateOptions(JSONArray options) {
        int output;

        String optionsJsonWithoutWrapClass = null;
        if (options == null) {
            return 201392389;
        } else {
            optionsJsonWithoutWrapClass = options.toString();
        }

        output = INotificationModuleJNI.INotification_updateOptions(swigCPtr, this, optionsJsonWithoutWrapClass);
        return output;
    }

    @Override
    public int updateStatusById(JSONArray ids, String status) {
        int output;

        String[] strBuf = null;

        if (ids == null) {
            return 201392389;
        } else {
            // Ids are copied one by one; a position getString cannot return is sent as null, which
            // keeps the array length.
            strBuf = new String[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                try {
                    strBuf[i] = ids.getString(i);
                } catch (JSONException e) {
                    strBuf[i] = null;
                }
            }
        }

        output = INotificationModuleJNI.INotification_updateStatusById(swigCPtr, this, strBuf, status);
        return output;
    }

    @Override
    public int updateStatusByRange(String from, String to, String status) {
        int output;
        // from, to and status are passed on without checks.
        output = INotificationModuleJNI.INotification_updateStatusByRange(swigCPtr, this, from, to, status);
        return output;
    }

    /**
     * Bridges a plain listener. super() creates and connects the native listener, and the override
     * sends events to the delegate instead of back to native.
     */
    public static class INotificationNativeListenerProxy extends INotificationNativeListener {
        private INotificationListener delegate = null;

        public INotificationNativeListenerProxy(INotificationListener listener) {
            super();
            delegate = listener;
        }

        @Override
        public void onNotify(int eventLevel, JSONArray notifications) {
            delegate.onNotify(eventLevel, notifications);
        }
    }
}
