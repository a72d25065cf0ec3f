/*
 * Callback that receives the first result string when the v1_0 setTextForm call succeeds.
 */
package com.draratro.scalar.webapi.client.api.appcontrol.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

public interface SetTextForm$SetTextFormListener extends BaseListener {

    public void onCompleted(String msg);
}
