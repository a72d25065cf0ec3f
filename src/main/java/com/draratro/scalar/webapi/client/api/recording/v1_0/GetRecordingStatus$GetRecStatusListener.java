/*
 * Callback for GetRecordingStatus, receiving one id and status pair per entry in the reply.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.recording.unique.RecordingStatus;

import java.util.List;

public interface GetRecordingStatus$GetRecStatusListener extends BaseListener {
    void onCompleted(List<RecordingStatus> list);
}
