package com.draratro.tvsideview.common.sns.feeds;

import org.json.JSONObject;

/**
 * One post of the social feed, as the feed service gave it.
 */
public class FeedWrapper {
    private final JSONObject feed;

    public FeedWrapper(JSONObject feed) {
        this.feed = feed;
    }

    /** The id the social services know the post by. */
    public String getPostId() {
        return feed.optString("post_id");
    }
}
