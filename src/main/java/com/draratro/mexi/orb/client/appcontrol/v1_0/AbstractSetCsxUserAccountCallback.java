package com.draratro.mexi.orb.client.appcontrol.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.appcontrol.v1_0.SetCsxUserAccountCallback;

/**
 * Abstract base for {@link SetCsxUserAccountCallback} implementations.
 */
public abstract class AbstractSetCsxUserAccountCallback extends DefaultCallbacks implements
        SetCsxUserAccountCallback {
}
