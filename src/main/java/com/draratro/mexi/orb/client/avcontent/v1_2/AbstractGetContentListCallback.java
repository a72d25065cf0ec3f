/*
 * Abstract base pairing DefaultCallbacks with GetContentListCallback; concrete subclasses
 * implement whatever interface methods remain.
 */
package com.draratro.mexi.orb.client.avcontent.v1_2;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.avcontent.v1_2.GetContentListCallback;

public abstract class AbstractGetContentListCallback extends DefaultCallbacks implements GetContentListCallback {
}
