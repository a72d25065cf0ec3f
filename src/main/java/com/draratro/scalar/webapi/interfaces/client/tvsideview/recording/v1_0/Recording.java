/*
 * Version 1.0 recording client interface that merges six operations: adding and deleting
 * schedules, listing schedules, conflicting schedules and history, and reading the recording
 * status.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.recording.v1_0;

import com.draratro.scalar.webapi.service.recording.v1_0.AddSchedule;
import com.draratro.scalar.webapi.service.recording.v1_0.DeleteSchedule;
import com.draratro.scalar.webapi.service.recording.v1_0.GetConflictScheduleList;
import com.draratro.scalar.webapi.service.recording.v1_0.GetHistoryList;
import com.draratro.scalar.webapi.service.recording.v1_0.GetRecordingStatus;
import com.draratro.scalar.webapi.service.recording.v1_0.GetScheduleList;

public interface Recording extends AddSchedule, DeleteSchedule, GetConflictScheduleList,
        GetHistoryList, GetRecordingStatus, GetScheduleList {
}
