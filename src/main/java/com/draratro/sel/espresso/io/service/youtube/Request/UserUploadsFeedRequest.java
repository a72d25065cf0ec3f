/*
 * Fetches one user's uploads feed: getUrl appends the user name and an uploads segment to the feed
 * base, getParams caps the feed at 50 entries, and get hands both to a RequestV2 typed for
 * ResponseTypesV2$VideoFeedResponse.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$VideoFeedResponse;

public class UserUploadsFeedRequest {

    private final String BASE_URI = new String ("https://gdata.youtube.com/feeds/api/users");

    private Uri getUrl(String user) {
        Uri.Builder builder =  Uri.parse(BASE_URI).buildUpon();
        // appendPath encodes the segment, so a user name containing a slash stays one path segment
        // instead of adding a level.
        builder.appendPath(user);
        builder.appendPath("uploads");
        return builder.build();
    }

    private Bundle getParams() {
        Bundle params = new Bundle();
        params.putString("max-results", "50");
        return params;
    }

    public ResponseTypesV2$VideoFeedResponse get(String user) {
        ResponseTypesV2$VideoFeedResponse resp;
        resp = new RequestV2<ResponseTypesV2$VideoFeedResponse>(ResponseTypesV2$VideoFeedResponse.class).get(getUrl(user).toString(), getParams());
        return resp;
    }
}
