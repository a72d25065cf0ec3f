/*
 * Callback handler whose single returnCb method delivers a PublicKey struct as the result.
 */
package com.draratro.scalar.webapi.service.encryption.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.encryption.v1_0.common.struct.PublicKey;

public interface GetPublicKeyCallback extends CallbackHandler {
    void returnCb(PublicKey publicKey);
}
