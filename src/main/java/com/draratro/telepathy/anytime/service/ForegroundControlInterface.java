package com.draratro.telepathy.anytime.service;

/**
 * The binder interface calls foreground and background on its host to control it; foreground
 * reports success as a boolean.
 */
public interface ForegroundControlInterface {

    boolean foreground(long foregroundService, String notificationTitle, int notificationIcon, long finishWithApp, String notificationChannelID);

    void background();

}
