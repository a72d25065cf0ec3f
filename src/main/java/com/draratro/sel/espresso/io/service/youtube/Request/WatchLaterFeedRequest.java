/*
 * Fetches the watch_later feed of the default user. getUrl returns the fixed feed address,
 * getParams caps the feed at 50 entries, and get passes both to a RequestV2 typed for
 * ResponseTypesV2$FavoriteVideoFeedResponse. get logs the result through dump before returning it,
 * so every call also writes the feed to the log.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$FavoriteVideoFeedResponse;
import com.draratro.sel.espresso.io.service.youtube.Model.ResponseTypesV2$FavoriteVideoFeedResponse$FavoriteVideo;
import com.draratro.sel.espresso.io.service.youtube.Model.V2.Video;
import com.draratro.log.SLog;
import com.draratro.sel.espresso.util.StringUtils;

public class WatchLaterFeedRequest {
    private final String TAG = WatchLaterFeedRequest.class.getSimpleName();

    private final String BASE_URI = new String ("https://gdata.youtube.com/feeds/api/users/default/watch_later");

    private Uri getUrl() {
        Uri.Builder builder =  Uri.parse(BASE_URI).buildUpon();
        return builder.build();
    }

    private Bundle getParams() {
        Bundle params = new Bundle();
        params.putString("max-results", "50");
        return params;
    }

    public ResponseTypesV2$FavoriteVideoFeedResponse get() {
        ResponseTypesV2$FavoriteVideoFeedResponse resp;
        resp = new RequestV2<ResponseTypesV2$FavoriteVideoFeedResponse>(ResponseTypesV2$FavoriteVideoFeedResponse.class).get(getUrl().toString(), getParams());
        // dump runs on every result, including null, before the caller receives it.
        dump(resp);
        return resp;
    }

    private void dump(ResponseTypesV2$FavoriteVideoFeedResponse resp) {
        // A null response logs "resp == null". A response without data or items logs nothing.
        if (resp == null) {
            SLog.i(TAG, "resp == null");
        } else if ((resp.data != null) && (resp.data.items != null)) {
            // The two values share one string with no separator before size, so 12 and 12 print as
            // "totalItems : 12size : 12".
            SLog.i(TAG, "totalItems : " + resp.data.totalItems + "size : " + resp.data.items.size());
            for (ResponseTypesV2$FavoriteVideoFeedResponse$FavoriteVideo item : resp.data.items) {
                // Each favorite entry wraps its video, and the id, title, description, thumbnail,
                // player link and view count are all read from that inner object.
                Video snipet = item.video;
                SLog.i(TAG, "#" + resp.data.items.indexOf(item) +
                        ", id : " + snipet.id +
                        ", title : " + snipet.title +
                        ", description : " + StringUtils.ellipsized(snipet.description, 20));
                SLog.i(TAG, "thumbnail : " +snipet.thumbnail.hqDefault +
                        ", url : " + snipet.player.Default +
                        ", videCount : " + snipet.viewCount );
            }
        }
    }
}
