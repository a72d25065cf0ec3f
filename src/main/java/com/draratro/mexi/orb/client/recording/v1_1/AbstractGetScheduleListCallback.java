package com.draratro.mexi.orb.client.recording.v1_1;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.recording.v1_1.GetScheduleListCallback;

/**
 * <p/>
 * Abstract class for implementing an WebAPI getScheduleList callback.
 */
public abstract class AbstractGetScheduleListCallback extends DefaultCallbacks implements GetScheduleListCallback {
}
