/*
 * Callback for AddSchedule, receiving the annotation number parsed from the reply.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public interface AddSchedule$AddScheduleListener extends BaseListener {
    void onCompleted(int annotation);
}
