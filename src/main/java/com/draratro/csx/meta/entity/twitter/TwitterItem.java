/*
 * A plain holder that ties one program to a Twitter id, a popularity value, hashtags, a search URL
 * and metrics.
 */
package com.draratro.csx.meta.entity.twitter;

public class TwitterItem {

    public String programId;
    public long twitterId;
    public int popularity;
    public String[] hashTags;
    public String searchUrl;
    public TwitterMetrics metrics;

}
