/*
 * Result-code type for the browser service; the private constructor blocks instantiation.
 */
package com.draratro.scalar.webapi.client.api.browser;

import com.draratro.scalar.webapi.client.ResultCode;

public class BrowserResult extends ResultCode {
    private BrowserResult() {
    }
}
