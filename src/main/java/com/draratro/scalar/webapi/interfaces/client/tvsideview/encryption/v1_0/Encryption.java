/*
 * Encryption client interface made up only of public-key retrieval.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.encryption.v1_0;

import com.draratro.scalar.webapi.service.encryption.v1_0.GetPublicKey;

public interface Encryption extends GetPublicKey {
}
