/*
 * Java side of a native listener. The no-argument constructor creates a native listener, owns it,
 * and connects this object to it. The base onNotify forwards notifications to the native listener
 * as strings; subclasses such as NotificationCsx's proxy override it to handle events in Java. The
 * ownership flag decides whether delete frees the native object or only forgets the pointer.
 */
package com.draratro.csx.enclave.client.notification;

import com.draratro.csx.enclave.proguard.Keep;

import org.json.JSONArray;
import org.json.JSONException;

@Keep
public class INotificationNativeListener implements INotificationListener {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    public INotificationNativeListener(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public INotificationNativeListener() {
        this(INotificationListenerModuleJNI.new_INotificationNativeListener(), true);

        // The pointer and ownership flag must already be set by this(...), because connect passes
        // both to native.
        INotificationListenerModuleJNI.INotificationNativeListener_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

    public static long getCPtr(INotificationNativeListener obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                INotificationListenerModuleJNI.delete_INotificationNativeListener(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    @Override
    public void onNotify(int eventLevel, JSONArray notifications) {
        // The array length follows the notifications array, and any position getString cannot fill
        // is sent as null.
        String[] notificationsArray = new String[notifications.length()];
        for (int i = 0; i < notificationsArray.length; i++) {
            try {
                notificationsArray[i] = notifications.getString(i);
            } catch (JSONException e) {
                notificationsArray[i] = null;
            }
        }
        INotificationListenerModuleJNI.INotificationNativeListener_onNotify(swigCPtr, this, eventLevel, notificationsArray);
    }

    /**
     * Ownership is cleared before delete, so the pointer is dropped without freeing the native
     * object.
     */
    public void swigDirectorDisconnect() {
        swigCMemOwn = false;
        delete();
    }

    /**
     * Release and take both change the local flag and tell the native side, so the two stay in
     * step.
     */
    public void swigReleaseOwnership() {
        swigCMemOwn = false;
        INotificationListenerModuleJNI.INotificationNativeListener_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
        swigCMemOwn = true;
        INotificationListenerModuleJNI.INotificationNativeListener_change_ownership(this, swigCPtr, true);
    }

}
