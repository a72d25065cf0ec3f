package com.draratro.mexi.orb.client.recording.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.recording.v1_0.GetScheduleListCallback;

/**
 * GetScheduleList interface callback stub class.<br>
 * Extend to handle response.
 */
public abstract class AbstractGetScheduleListCallback extends DefaultCallbacks
        implements GetScheduleListCallback {
}
