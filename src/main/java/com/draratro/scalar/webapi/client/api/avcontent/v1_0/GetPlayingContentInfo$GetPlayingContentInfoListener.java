/*
 * Callback that receives the ContentInfo built from a getPlayingContentInfo response.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.avcontent.unique.ContentInfo;

public interface GetPlayingContentInfo$GetPlayingContentInfoListener extends BaseListener {
    public abstract void onCompleted(ContentInfo contentInfo);
}
