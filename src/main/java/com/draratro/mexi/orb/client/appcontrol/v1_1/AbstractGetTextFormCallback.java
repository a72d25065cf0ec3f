/*
 * Gives GetTextFormCallback implementations an abstract base that extends DefaultCallbacks and
 * adds no members.
 */
package com.draratro.mexi.orb.client.appcontrol.v1_1;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.GetTextFormCallback;

public abstract class AbstractGetTextFormCallback extends DefaultCallbacks implements GetTextFormCallback {

}
