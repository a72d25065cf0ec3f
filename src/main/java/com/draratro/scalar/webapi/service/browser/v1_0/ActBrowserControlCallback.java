/*
 * Callback handler whose single returnCb method hands one int result back to the caller.
 */
package com.draratro.scalar.webapi.service.browser.v1_0;

import com.draratro.mexi.webapi.CallbackHandler;

public interface ActBrowserControlCallback extends CallbackHandler {
    void returnCb(int i);
}
