package com.draratro.mexi.orb.client.appcontrol.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.GetApplicationStatusListCallback;

/**
 * Abstract base for {@link GetApplicationStatusListCallback} implementations.
 */
public abstract class AbstractGetApplicationStatusListCallback extends DefaultCallbacks
        implements GetApplicationStatusListCallback {
}
