/*
 * Declares a service whose one method takes only a callback and returns an int.
 */
package com.draratro.scalar.webapi.service.recording.v1_0;

import com.draratro.mexi.webapi.Service;

public abstract interface GetRecordingStatus
  extends Service
{
  public abstract int getRecordingStatus(GetRecordingStatusCallback paramGetRecordingStatusCallback);
}
