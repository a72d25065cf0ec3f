/*
 * Fetches a single video entry: getUrl appends the id as one encoded path segment under the videos
 * base, getParams adds no query options, and get passes both to a RequestV2 typed for
 * ResponseTypesV2$VideoResponse, returning its result.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$VideoResponse;

public class VideoRequest {

    private final String BASE_URI = new String ("https://gdata.youtube.com/feeds/api/videos");

    private Uri getUrl(String id) {
        Uri.Builder builder =  Uri.parse(BASE_URI).buildUpon();
        builder.appendPath(id);
        return builder.build();
    }

    private Bundle getParams() {
        return new Bundle();
    }

    public ResponseTypesV2$VideoResponse get(String id) {
        ResponseTypesV2$VideoResponse resp;
        resp = new RequestV2<ResponseTypesV2$VideoResponse>(ResponseTypesV2$VideoResponse.class).get(getUrl(id).toString(), getParams());
        return resp;
    }
}
