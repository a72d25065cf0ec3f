/*
 * Callback for GetScheduleList, receiving the parsed ScheduleInfo entries in reply order, possibly
 * none.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.recording.unique.ScheduleInfo;

import java.util.List;

public interface GetScheduleList$GetScheduleListListener extends BaseListener {
    void onCompleted(List<ScheduleInfo> list);
}
