/*
 * Builds query bundles for the videos resource and sends them through RequestV3.getUnsigned, which
 * returns a ResponseTypesV3$VideosListResponse. get looks videos up by id and getMostPopular asks
 * for the popular chart of one region; both request the snippet, contentDetails and statistics
 * parts. dump writes a parsed response to the log.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV3$VideosListResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.V3.Video;
import com.draratro.log.SLog;
import com.draratro.sel.espresso.util.StringUtils;

import java.util.Arrays;

/*
 * Requests video details from the YouTube Data API v3 "videos" resource.
 */
public class VideosListRequest {
    private final String TAG = VideosListRequest.class.getSimpleName();
    private final String API = "videos";

    /**
     * The annotation silences lint's API-level check for Arrays.copyOfRange, which is guarded by
     * the SDK test below.
     */
    @SuppressLint("NewApi")
    private Bundle getParams(String[] ids, String pToken) {
        Bundle params = new Bundle();
        // With null or empty ids the bundle is returned empty, so no id, part or pageToken is sent
        // at all.
        if ((ids != null) && (ids.length > 0)) {
            // Only the first 50 ids are kept: 73 ids are logged as "73 -> 50" and trimmed to
            // indices 0 to 49. Below Gingerbread the trim is skipped and all ids are joined.
            if (ids.length > 50) {
                SLog.i(TAG, "ids.length = " + ids.length + " -> 50");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    ids = Arrays.copyOfRange(ids, 0, 50);
                }
            }
            // Ids go out as one comma-separated value, such as a,b,c.
            params.putString("id", StringUtils.join(",",ids));
            params.putString("part", "snippet,contentDetails,statistics");
            // get passes null here, so its requests carry no pageToken.
            if (pToken != null) {
                params.putString("pageToken", pToken);
            }
        }
        return params;
    }

    private Bundle getParams(String regionCode) {
        Bundle params = new Bundle();
        params.putString("chart", "mostPopular");
        params.putString("regionCode", regionCode);
        // The chart is capped at 50 results per request, and regionCode is sent exactly as given.
        params.putString("maxResults", "50");
        params.putString("part", "snippet,contentDetails,statistics");
        return params;
    }

    public ResponseTypesV3$VideosListResponse get(String[] ids) {
        Bundle params = getParams(ids, null);
        ResponseTypesV3$VideosListResponse resp = null;
        resp = new RequestV3<ResponseTypesV3$VideosListResponse>(ResponseTypesV3$VideosListResponse.class).getUnsigned(API, params);
        return resp;
    }

    public ResponseTypesV3$VideosListResponse getMostPopular(String regionCode) {
        Bundle params = getParams(regionCode);
        ResponseTypesV3$VideosListResponse resp = null;
        resp = new RequestV3<ResponseTypesV3$VideosListResponse>(ResponseTypesV3$VideosListResponse.class).getUnsigned(API, params);
        return resp;
    }

    /**
     * Logs the kind and item count, then each item's id, title, description shortened by
     * StringUtils.ellipsized to 20, view, like and comment counts, and duration.
     */
    private void dump(ResponseTypesV3$VideosListResponse resp) {
        if ((resp != null) && (resp.items != null)) {
            SLog.i(TAG, "kind : " + resp.kind + ", items.size() : " + resp.items.size());
            for (Video entry : resp.items) {
                // indexOf finds the position by searching the list with equals, so equal items
                // report the index of the first match.
                SLog.i(TAG, "#" + resp.items.indexOf(entry) +
                        ", id : " + entry.getId() +
                        ", title : " + entry.getSnippet().getTitle() +
                        ", type : " + StringUtils.ellipsized(entry.getSnippet().getDescription(), 20));
                SLog.i(TAG, "viewCount : " + entry.getStatistics().getViewCount() +
                        ", likeCount : " + entry.getStatistics().getLikeCount() +
                        ", commentCount : " + entry.getStatistics().getCommentCount());
                SLog.i(TAG, "duration : " + entry.getContentDetails().getDuration());
            }
        } else {
            SLog.i(TAG, "resp == null");
        }
    }
}
