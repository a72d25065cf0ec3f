/*
 * Declares a service whose one method takes a version 1.0 schedule-add request and a callback, and
 * returns an int.
 */
package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.AddScheduleRequest;

public interface AddSchedule extends Service
{
  public abstract int addSchedule(AddScheduleRequest paramAddScheduleRequest, AddScheduleCallback paramAddScheduleCallback);
}
