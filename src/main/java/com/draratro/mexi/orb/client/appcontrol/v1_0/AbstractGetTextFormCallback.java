package com.draratro.mexi.orb.client.appcontrol.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.GetTextFormCallback;

/**
 * Abstract base for {@link GetTextFormCallback} implementations.
 */
public abstract class AbstractGetTextFormCallback extends DefaultCallbacks implements
        GetTextFormCallback {
}
