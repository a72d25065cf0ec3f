package com.draratro.mexi.orb.client.appcontrol.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.SetTextFormCallback;

/**
 * Abstract base for {@link SetTextFormCallback} implementations.
 */
public abstract class AbstractSetTextFormCallback extends DefaultCallbacks implements
        SetTextFormCallback {
}
