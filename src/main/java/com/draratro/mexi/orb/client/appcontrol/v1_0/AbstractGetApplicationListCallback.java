package com.draratro.mexi.orb.client.appcontrol.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.GetApplicationListCallback;

/**
 * Abstract base for {@link GetApplicationListCallback} implementations.
 */
public abstract class AbstractGetApplicationListCallback extends DefaultCallbacks
        implements GetApplicationListCallback {
}
