/*
 * Version 1.0 LorraTro client interface that merges four operations: fetching server info,
 * requesting event notifications, sending messages and setting the connection mode.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.lorratro.v1_0;

import com.draratro.scalar.webapi.service.lorratro.v1_0.GetLorraTroServerInfo;
import com.draratro.scalar.webapi.service.lorratro.v1_0.RequestToNotifyEvent;
import com.draratro.scalar.webapi.service.lorratro.v1_0.SendMessage;
import com.draratro.scalar.webapi.service.lorratro.v1_0.SetConnectionMode;

public interface LorraTro extends GetLorraTroServerInfo, RequestToNotifyEvent,
        SendMessage, SetConnectionMode {
}
