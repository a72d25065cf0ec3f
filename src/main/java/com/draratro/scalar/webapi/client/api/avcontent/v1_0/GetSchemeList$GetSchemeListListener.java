/*
 * Callback that receives the scheme strings parsed from a getSchemeList response.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

import java.util.List;

public interface GetSchemeList$GetSchemeListListener extends BaseListener {
    public abstract void onCompleted(List<String> list);
}
