package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

import java.util.List;

/**
 * The listener for getting the source list.
 */
public interface GetSourceList$GetSourceListListener extends BaseListener {
    /**
     * Called when request is completed.
     * @param sourceList The list of sources
     */
    public void onCompleted(List<String> sourceList);
}
