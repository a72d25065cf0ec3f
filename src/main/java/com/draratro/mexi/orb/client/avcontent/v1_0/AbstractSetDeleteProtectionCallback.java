/*
 * Gives SetDeleteProtectionCallback implementations an abstract base that extends DefaultCallbacks
 * and adds no members of its own.
 */
package com.draratro.mexi.orb.client.avcontent.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.avcontent.v1_0.SetDeleteProtectionCallback;

public abstract class AbstractSetDeleteProtectionCallback extends DefaultCallbacks implements SetDeleteProtectionCallback {

}
