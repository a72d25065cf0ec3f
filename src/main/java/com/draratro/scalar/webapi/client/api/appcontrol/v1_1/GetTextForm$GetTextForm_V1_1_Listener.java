package com.draratro.scalar.webapi.client.api.appcontrol.v1_1;

import com.draratro.scalar.webapi.client.BaseListener;

/**
 * Callback that receives the first result string when the v1.1 getTextForm call succeeds.
 */
public interface GetTextForm$GetTextForm_V1_1_Listener extends BaseListener {

    public void onCompleted(String msg);
}
