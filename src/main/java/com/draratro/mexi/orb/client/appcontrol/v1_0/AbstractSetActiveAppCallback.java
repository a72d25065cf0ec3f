package com.draratro.mexi.orb.client.appcontrol.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.SetActiveAppCallback;

/**
 * Abstract base for {@link SetActiveAppCallback} implementations.
 */
public abstract class AbstractSetActiveAppCallback extends DefaultCallbacks implements
        SetActiveAppCallback {
}
