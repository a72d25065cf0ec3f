/*
 * Callback that receives every ContentInfo parsed from one GetContentList response, in response
 * order.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ContentInfo;

import java.util.List;

public interface GetContentList$GetContentListListener extends BaseListener {
    public abstract void onCompleted(List<ContentInfo> list);
}
