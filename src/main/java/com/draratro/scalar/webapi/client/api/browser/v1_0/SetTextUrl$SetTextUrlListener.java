/*
 * Callback for setTextUrl, receiving the integer read from result[0].
 */
package com.draratro.scalar.webapi.client.api.browser.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public interface SetTextUrl$SetTextUrlListener extends BaseListener {
    void onCompleted(int i);
}
