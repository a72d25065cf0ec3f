package com.draratro.mexi.orb.client.encryption.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.encryption.v1_0.GetPublicKeyCallback;

/**
 * GetPublicKey interface callback stub class.<br>
 * Extend to handle response.
 */
public abstract class AbstractGetPublicKeyCallback extends DefaultCallbacks
        implements GetPublicKeyCallback {
}
