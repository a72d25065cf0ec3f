/*
 * Has the same shape as the 1.0 schedule-list service, but the range type comes from the 1.1
 * struct package.
 */
package com.draratro.scalar.webapi.service.recording.v1_1;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.recording.v1_1.common.struct.ScheduleListRange;

public interface GetScheduleList extends Service
{
  public abstract int getScheduleList(ScheduleListRange paramScheduleListRange, GetScheduleListCallback paramGetScheduleListCallback);
}
