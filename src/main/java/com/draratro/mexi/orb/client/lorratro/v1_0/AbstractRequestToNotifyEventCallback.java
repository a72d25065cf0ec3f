/*
 * Abstract base pairing DefaultCallbacks with RequestToNotifyEventCallback; concrete subclasses
 * implement the interface methods it leaves open.
 */
package com.draratro.mexi.orb.client.lorratro.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.lorratro.v1_0.RequestToNotifyEventCallback;

public abstract class AbstractRequestToNotifyEventCallback extends DefaultCallbacks implements RequestToNotifyEventCallback {
}
