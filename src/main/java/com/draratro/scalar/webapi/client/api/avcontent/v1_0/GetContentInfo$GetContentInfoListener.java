/*
 * Callback that receives the ContentInfo parsed from a GetContentInfo response.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ContentInfo;

public interface GetContentInfo$GetContentInfoListener extends BaseListener {
    public abstract void onCompleted(ContentInfo contentInfo);
}
