package com.draratro.txp.data.like;

import java.util.List;

/**
 * Callback interface used as a way to asynchronously return LIKE results
 * to its invokers.
 */
public interface LikeListener {

    /**
     * Notifies when an operation is successful.
     *
     * @param items Returns items indicating for the LikeInfo.<br>
     * This parameter can be omitted depending on the operation.
     */
    void onSuccess(List<LikeInfo> items);

    /**
     * Notifies when receiving an error result from an operation.
     *
     * @param error Returns an error code.
     */
    void onFailure(int error);
}
