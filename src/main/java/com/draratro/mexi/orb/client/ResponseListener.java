/*
 * Callback that receives NotificationStatusResponse events through onEvent, extending
 * StatusCallback.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.orb.client.common.StatusCallback;
import com.draratro.mexi.webapi.NotificationStatusResponse;

public interface ResponseListener extends StatusCallback {

    abstract public void onEvent(NotificationStatusResponse switchResult);

}
