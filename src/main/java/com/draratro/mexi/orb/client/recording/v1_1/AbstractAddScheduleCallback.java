package com.draratro.mexi.orb.client.recording.v1_1;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.recording.v1_1.AddScheduleCallback;

/**
 * <p/>
 * Abstract class for implementing an WebAPI addSchedule callback.
 */
public abstract class AbstractAddScheduleCallback extends DefaultCallbacks implements AddScheduleCallback {
}
