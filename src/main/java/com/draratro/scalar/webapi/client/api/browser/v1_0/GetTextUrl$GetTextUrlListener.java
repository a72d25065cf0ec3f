/*
 * Callback for getTextUrl, receiving one UrlData built from the first result object.
 */
package com.draratro.scalar.webapi.client.api.browser.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.browser.unique.UrlData;

public interface GetTextUrl$GetTextUrlListener extends BaseListener {
    void onCompleted(UrlData urlData);
}
