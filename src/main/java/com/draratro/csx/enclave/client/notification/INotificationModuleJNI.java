/*
 * Native calls for the notification API, shared by Notification, NotificationCsx and
 * NotificationGcm. Each call takes the raw native pointer and the owning Java object. JSON
 * arguments travel as strings, and results come back through one-element String arrays that the
 * Java side parses. The int result is handed straight back to the caller.
 */
package com.draratro.csx.enclave.client.notification;

public class INotificationModuleJNI {
    public final static native int INotification_getWebsocketId(long jarg1, INotification jarg1_, String[] jarg2);
    /**
     * The status int array is passed as given; the wrappers reject only a null array before
     * calling here.
     */
    public final static native int INotification_get(long jarg1, INotification jarg1_, String jarg2, int[] jarg3, String[] jarg4);
    public final static native int INotification_addListener(long jarg1, INotification jarg1_, long jarg2, INotificationNativeListener jarg2_);
    public final static native int INotification_removeListener(long jarg1, INotification jarg1_, long jarg2, INotificationNativeListener jarg2_);
    public final static native int INotification_push(long jarg1, INotification jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String[] jarg6);
    public final static native int INotification_registerProtocols(long jarg1, INotification jarg1_, String jarg2);
    public final static native int INotification_setListener(long jarg1, INotification jarg1_, long jarg2, INotificationNativeListener jarg2_);
    public final static native int INotification_unsetListener(long jarg1, INotification jarg1_);
    public final static native int INotification_unregister(long jarg1, INotification jarg1_);
    public final static native int INotification_setNotificationInfo(long jarg1, INotification jarg1_, String jarg2);
    public final static native int INotification_unsetNotificationInfo(long jarg1, INotification jarg1_);
    public final static native int INotification_updateOptions(long jarg1, INotification jarg1_, String jarg2);
    public final static native int INotification_updateProtocols(long jarg1, INotification jarg1_, String jarg2);
    /**
     * The ids arrive as a String array built element by element, with null wherever an id could
     * not be read as a string.
     */
    public final static native int INotification_updateStatusById(long jarg1, INotification jarg1_, String[] jarg2, String jarg3);
    public final static native int INotification_updateStatusByRange(long jarg1, INotification jarg1_, String jarg2, String jarg3, String jarg4);
    public final static native void delete_INotification(long jarg1);
}
