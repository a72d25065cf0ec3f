/*
 * Callback for GetContentList: onCompleted gets the decoded items, possibly an empty list, and
 * failures arrive through the inherited onFailure.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_2;

import com.draratro.scalar.webapi.client.BaseListener;

import java.util.List;

public interface GetContentList$GetContentListener
        extends BaseListener {

    void onCompleted(List<GetContentList$Content> contents);

}
