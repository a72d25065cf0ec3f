/*
 * Declares a service whose one method takes a schedule list range and a history-list callback, and
 * returns an int.
 */
package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleListRange;

public interface GetHistoryList extends Service
{
  public abstract int getHistoryList(ScheduleListRange paramScheduleListRange, GetHistoryListCallback paramGetHistoryListCallback);
}
