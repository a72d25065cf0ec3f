/*
 * Gives DeleteContentCallback implementations an abstract base that extends DefaultCallbacks and
 * adds no members.
 */
package com.draratro.mexi.orb.client.avcontent.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.avcontent.v1_0.DeleteContentCallback;

public abstract class AbstractDeleteContentCallback extends DefaultCallbacks implements DeleteContentCallback {

}
