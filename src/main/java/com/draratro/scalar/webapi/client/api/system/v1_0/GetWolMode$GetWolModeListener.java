/*
 * Callback for getWolMode results, receiving the device's enabled flag as a boolean.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public interface GetWolMode$GetWolModeListener extends BaseListener{
    void onCompleted(boolean wolMode);
}
