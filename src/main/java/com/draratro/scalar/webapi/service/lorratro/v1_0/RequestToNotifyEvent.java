/*
 * Single service operation that sends a NotifyEventRequest. The call returns an int, and its
 * result is delivered to the given callback.
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.lorratro.v1_0.common.struct.NotifyEventRequest;

public interface RequestToNotifyEvent extends Service {
    public int requestToNotifyEvent(NotifyEventRequest request, RequestToNotifyEventCallback cb);
}
