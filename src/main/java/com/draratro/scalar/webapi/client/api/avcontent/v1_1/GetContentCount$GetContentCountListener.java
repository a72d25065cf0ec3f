package com.draratro.scalar.webapi.client.api.avcontent.v1_1;

import com.draratro.scalar.webapi.client.BaseListener;

/**
 * The listener for getting content count
 */
public interface GetContentCount$GetContentCountListener extends BaseListener {
    /**
     * Called when request is completed.
     * @param count Number of AV content
     */
    public void onCompleted(int count);
}
