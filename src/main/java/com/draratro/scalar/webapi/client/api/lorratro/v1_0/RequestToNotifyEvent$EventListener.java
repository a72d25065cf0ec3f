/*
 * Receives each decoded event from a long-polling notification request.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public interface RequestToNotifyEvent$EventListener extends BaseListener {
    void onCompleted(RequestToNotifyEvent$Event event);
}
