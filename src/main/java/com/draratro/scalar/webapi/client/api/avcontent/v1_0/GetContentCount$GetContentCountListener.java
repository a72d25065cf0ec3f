/*
 * Callback that receives the parsed content count from a GetContentCount call.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public interface GetContentCount$GetContentCountListener extends BaseListener {
    public abstract void onCompleted(int contentCount);
}
