/*
 * Declares a service whose one method takes a browser control structure and a callback, and
 * returns an int.
 */
package com.draratro.scalar.webapi.service.browser.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.browser.v1_0.common.struct.BrowserControl;

public interface ActBrowserControl extends Service
{
  public abstract int actBrowserControl(BrowserControl paramBrowserControl, ActBrowserControlCallback paramActBrowserControlCallback);
}
