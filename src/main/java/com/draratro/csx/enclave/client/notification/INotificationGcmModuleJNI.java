/*
 * Native calls NotificationGcm uses to set and clear its registration id and to free its native
 * object, plus a pointer upcast.
 */
package com.draratro.csx.enclave.client.notification;

public class INotificationGcmModuleJNI {
    public final static native int NotificationGcm_setRegistrationId(long jarg1, NotificationGcm jarg1_, String jarg2);
    public final static native int NotificationGcm_unsetRegistrationId(long jarg1, NotificationGcm jarg1_);
    public final static native void delete_NotificationGcm(long jarg1);
    public static final native long NotificationGcm_SWIGUpcast(long jarg1);
}
