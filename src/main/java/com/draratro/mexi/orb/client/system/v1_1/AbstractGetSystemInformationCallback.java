package com.draratro.mexi.orb.client.system.v1_1;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.system.v1_1.GetSystemInformationCallback;

/*
 * Callback of WebAPI
 */
abstract public class AbstractGetSystemInformationCallback extends DefaultCallbacks implements GetSystemInformationCallback {
}
