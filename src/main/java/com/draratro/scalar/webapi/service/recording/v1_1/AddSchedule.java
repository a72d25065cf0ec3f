/*
 * Has the same shape as the 1.0 schedule-add service, but the request type comes from the 1.1
 * struct package.
 */
package com.draratro.scalar.webapi.service.recording.v1_1;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleRequest;

public interface AddSchedule extends Service
{
  public abstract int addSchedule(AddScheduleRequest paramAddScheduleRequest, AddScheduleCallback paramAddScheduleCallback);
}
