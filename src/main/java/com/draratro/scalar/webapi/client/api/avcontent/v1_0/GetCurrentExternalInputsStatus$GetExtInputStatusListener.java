/*
 * Callback that receives one ExternalInputsStatus per entry of a getCurrentExternalInputsStatus
 * response, in response order.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ExternalInputsStatus;

import java.util.List;

public interface GetCurrentExternalInputsStatus$GetExtInputStatusListener extends BaseListener {
    public abstract void onCompleted(List<ExternalInputsStatus> statuses);
}
