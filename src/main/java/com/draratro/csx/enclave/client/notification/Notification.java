/*
 * Wraps a native notification object and converts between JSON types and the strings the native
 * calls take. Each call serializes its JSON arguments with toString and passes the raw pointer and
 * this object to the native method. For get and push, the string written into a one-element buffer
 * is parsed back into JSON for the caller. Required arguments that are null are rejected with the
 * code 201392389 before any native call. delete frees the native object at most once and only when
 * owned; calls made after it pass a zero pointer.
 */
package com.draratro.csx.enclave.client.notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification implements INotification {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    public Notification(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(Notification obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * The pointer is zeroed even when the object is not owned, so repeat calls, such as the one
     * from finalize, do nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                INotificationModuleJNI.delete_INotification(swigCPtr);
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
        // A null filter is allowed and is sent as null; only the status array is required.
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
            // The finally block also runs if the native call throws. The messages array needs a
            // slot; it is left untouched when no text came back and gets null for unparsable text.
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

        // Tags and payload are required; options and extras may be null and are then sent as null.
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

    /**
     * Not part of INotification. A null array is rejected; any other is sent as one JSON string
     * such as ["a","b"].
     */
    public int registerProtocols(JSONArray protocols) {
        int output;

        String protocolsJsonWithoutWrapClass = null;
        if (protocols == null) {
            return 201392389;
        } else {
            protocolsJsonWithoutWrapClass = protocols.toString();
        }

        output = INotificationModuleJNI.INotification_registerProtocols(swigCPtr, this, protocolsJsonWithoutWrapClass);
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

    public int updateProtocols(JSONArray protocols) {
        int output;

        String protocolsJsonWithoutWrapClass = null;
        if (protocols == null) {
            return 201392389;
        } else {
            protocolsJsonWithoutWrapClass = protocols.toString();
        }

        output = INotificationModuleJNI.INotification_updateProtocols(swigCPtr, this, protocolsJsonWithoutWrapClass);
        return output;
    }

    @Override
    public int updateStatusById(JSONArray ids, String status) {
        int output;

        String[] strBuf = null;

        if (ids == null) {
            return 201392389;
        } else {
            // Each id is read with getString, and any position it cannot return as a string is
            // sent as null. The native array therefore keeps the input length: three ids give
            // three slots.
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
        // No argument is checked here; from, to and status go to native exactly as given, nulls
        // included.
        output = INotificationModuleJNI.INotification_updateStatusByRange(swigCPtr, this, from, to, status);
        return output;
    }
}
