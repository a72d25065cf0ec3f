/*
 * Callback for GetSupportedRepeatType, receiving the repeat type strings from the reply in order.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

import java.util.List;

public interface GetSupportedRepeatType$GetSupportedRepeatTypeListener extends BaseListener {
    void onCompleted(List<String> list);
}
