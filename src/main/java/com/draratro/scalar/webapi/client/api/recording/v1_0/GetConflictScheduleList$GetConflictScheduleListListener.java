/*
 * Callback for GetConflictScheduleList, receiving the schedules parsed from the reply; the list is
 * empty when the reply lists none.
 */
package com.draratro.scalar.webapi.client.api.recording.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.recording.unique.ScheduleInfo;

import java.util.List;

public interface GetConflictScheduleList$GetConflictScheduleListListener extends BaseListener {
    void onCompleted(List<ScheduleInfo> list);
}
