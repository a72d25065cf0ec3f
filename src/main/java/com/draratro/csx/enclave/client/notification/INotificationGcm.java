/*
 * Notification API extended with setting and clearing a registration id.
 */
package com.draratro.csx.enclave.client.notification;

public interface INotificationGcm extends INotification {
    public abstract int setRegistrationId(String id);
    public abstract int unsetRegistrationId();
}
