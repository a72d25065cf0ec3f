/*
 * Gives GetCurrentExternalInputsStatusCallback implementations an abstract base that extends
 * DefaultCallbacks and adds no members of its own.
 */
package com.draratro.mexi.orb.client.avcontent.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetCurrentExternalInputsStatusCallback;

public abstract class AbstractGetCurrentExternalInputsStatusCallback extends DefaultCallbacks implements GetCurrentExternalInputsStatusCallback {

}
