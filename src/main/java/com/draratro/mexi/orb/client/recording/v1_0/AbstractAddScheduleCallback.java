package com.draratro.mexi.orb.client.recording.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.recording.v1_0.AddScheduleCallback;

/**
 * AddSchedule interface callback stub class.<br>
 * Extend to handle response.
 */
public abstract class AbstractAddScheduleCallback extends DefaultCallbacks
        implements AddScheduleCallback {
}
