/*
 * Receives the parsed server info when the server info call succeeds.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public interface GetLorraTroServerInfo$ServerInfoListener extends BaseListener {
    void onCompleted(GetLorraTroServerInfo$ServerInfo serverInfo);
}
