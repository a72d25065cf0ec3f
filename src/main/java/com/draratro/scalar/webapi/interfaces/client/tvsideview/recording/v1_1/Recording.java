/*
 * Version 1.1 recording client interface, limited to adding schedules and listing them.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.recording.v1_1;

import com.draratro.scalar.webapi.service.recording.v1_1.AddSchedule;
import com.draratro.scalar.webapi.service.recording.v1_1.GetScheduleList;

public interface Recording extends AddSchedule, GetScheduleList {
}
