/*
 * Declares a service whose one method takes a channel schedule structure and a conflict-list
 * callback, and returns an int.
 */
package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.ChannelSchedule;

public interface GetConflictScheduleList extends Service
{
  public abstract int getConflictScheduleList(ChannelSchedule paramChannelSchedule, GetConflictScheduleListCallback paramGetConflictScheduleListCallback);
}
