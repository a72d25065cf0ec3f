package com.draratro.mexi.orb.client.accesscontrol.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.ActRegisterCallback;

/**
 * Abstract base for {@link ActRegisterCallback} implementations.
 */
public abstract class AbstractActRegisterCallback extends DefaultCallbacks implements
        ActRegisterCallback {
}
