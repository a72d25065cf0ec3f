/*
 * Single service operation that requests server info, with the answer delivered to a callback.
 */
package com.draratro.scalar.webapi.service.lorratro.v1_0;

import com.draratro.mexi.webapi.Service;

public interface GetLorraTroServerInfo extends Service {
    public int getLorraTroServerInfo(GetLorraTroServerInfoCallback cb);
}
