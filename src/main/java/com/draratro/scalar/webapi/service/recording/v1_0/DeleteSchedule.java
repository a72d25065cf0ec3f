/*
 * Declares a service whose one method takes a delete parameter structure and a callback, and
 * returns an int.
 */
package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.recording.v1_0.common.struct.DeleteParam;

public interface DeleteSchedule extends Service
{
  public abstract int deleteSchedule(DeleteParam paramDeleteParam, DeleteScheduleCallback paramDeleteScheduleCallback);
}
