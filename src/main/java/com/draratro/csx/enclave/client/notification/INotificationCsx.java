package com.draratro.csx.enclave.client.notification;

/**
 * NotificationCsx keys listeners by object, so remove with the same instance that was added.
 */
public interface INotificationCsx extends INotification {
    /**
     * Add listener.
     *
     * @param[in] listener
     */
    public abstract int addListener(INotificationListener listener);

    /**
     * Remove listener.
     *
     * @param[in] listener
     */
    public abstract int removeListener(INotificationListener listener);
}
