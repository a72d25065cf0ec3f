/*
 * Declares a service whose one method takes a version 1.0 schedule list range and a callback, and
 * returns an int.
 */
package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ScheduleListRange;

public interface GetScheduleList extends Service
{
  public abstract int getScheduleList(ScheduleListRange paramScheduleListRange, GetScheduleListCallback paramGetScheduleListCallback);
}
