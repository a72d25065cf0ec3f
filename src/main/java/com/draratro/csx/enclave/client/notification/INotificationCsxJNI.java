/*
 * Native calls for the listener-capable notification object: adding and removing a native listener
 * by pointer, freeing the object, and an upcast of its pointer.
 */
package com.draratro.csx.enclave.client.notification;

public class INotificationCsxJNI {
    public final static native int NotificationCsx_addListener(long jarg1, NotificationCsx jarg1_, long jarg2, INotificationNativeListener jarg2_);
    public final static native int NotificationCsx_removeListener(long jarg1, NotificationCsx jarg1_, long jarg2, INotificationNativeListener jarg2_);
    public final static native void delete_NotificationCsx(long jarg1);
    public static final native long NotificationCsx_SWIGUpcast(long jarg1);
}
