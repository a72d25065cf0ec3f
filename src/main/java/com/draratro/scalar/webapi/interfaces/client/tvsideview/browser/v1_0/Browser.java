/*
 * Browser client interface that combines the browser-control action with setting a text URL.
 */
package com.draratro.scalar.webapi.interfaces.client.tvsideview.browser.v1_0;

import com.draratro.scalar.webapi.service.browser.v1_0.ActBrowserControl;
import com.draratro.scalar.webapi.service.browser.v1_0.SetTextUrl;

public interface Browser extends ActBrowserControl, SetTextUrl {
}
