/*
 * Searches videos by text: getUrl returns the videos base unchanged, getParams puts the query
 * under q and the limit under max-results, and get sends both through a RequestV2 that parses a
 * ResponseTypesV2$VideoFeedResponse.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$VideoFeedResponse;

public class VideoSearchRequest {

    private final String BASE_URI = new String ("https://gdata.youtube.com/feeds/api/videos");
    /**
     * Limit used by the one-argument get; callers who need another count pass it to the
     * two-argument overload.
     */
    private final long DEFAULT_MAX_RESULTS = 20;

    private Uri getUrl() {
        Uri.Builder builder =  Uri.parse(BASE_URI).buildUpon();
        return builder.build();
    }

    private Bundle getParams(String query, long maxResults) {
        Bundle params = new Bundle();
        params.putString("q", query);
        // The long limit is sent as decimal text, so 20 becomes "20"; no range check is made here.
        params.putString("max-results", String.valueOf(maxResults));
        return params;
    }

    public ResponseTypesV2$VideoFeedResponse get(String query) {
        return get(query, DEFAULT_MAX_RESULTS);
    }

    public ResponseTypesV2$VideoFeedResponse get(String query, long maxResults) {
        ResponseTypesV2$VideoFeedResponse resp;
        resp = new RequestV2<ResponseTypesV2$VideoFeedResponse>(ResponseTypesV2$VideoFeedResponse.class).get(getUrl().toString(), getParams(query, maxResults));
        return resp;
    }
}
