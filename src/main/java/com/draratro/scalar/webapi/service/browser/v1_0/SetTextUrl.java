/*
 * Declares a service whose one method takes a text URL structure and a callback, and returns an
 * int.
 */
package com.draratro.scalar.webapi.service.browser.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.scalar.webapi.service.browser.v1_0.common.struct.TextURL;

public interface SetTextUrl extends Service
{
  public abstract int setTextUrl(TextURL paramTextURL, SetTextUrlCallback paramSetTextUrlCallback);
}
