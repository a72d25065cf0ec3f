package com.draratro.mexi.orb.client.browser.v1_0;

import com.draratro.mexi.orb.client.DefaultCallbacks;
import com.draratro.scalar.webapi.service.browser.v1_0.ActBrowserControlCallback;

/**
 * ActBrowserControl interface callback stub class.<br>
 * Extend to handle response.
 */
public abstract class AbstractActBrowserControlCallback extends DefaultCallbacks
        implements ActBrowserControlCallback {
}
