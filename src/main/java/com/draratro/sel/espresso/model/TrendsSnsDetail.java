/*
 * A Serializable holder of social details for a program, kept as string fields of counts, links,
 * handles and names and written to and read from bytes with FastSerializer. deserialize
 * substitutes an empty instance when FastSerializer yields null, so callers always get an object.
 */
package com.draratro.sel.espresso.model;

import com.draratro.util.FastSerializer;

import java.io.Serializable;

public class TrendsSnsDetail implements Serializable {

    private static final long serialVersionUID = -792194796774367168L;

    public String trends_interest_link_id;
    public String trends_interest_twitter_handle;
    public String trends_interest_twitter_hashtag;

    /**
     * Counts are held as text, so any numeric use has to parse them.
     */
    public String trends_twitter_followers_cnt;
    public String trends_getglue_checkedin_cnt;
    public String trends_getglue_my_checkedin_cnt;
    public String trends_facebook_link_url;
    
    public String trends_twitter_activitys_cnt;
    public String trends_facebook_likes_cnt;
    public String trends_friends_name;
    public String trends_popularity_provider;
    public String trends_postable_services;
    /** The GetGlue object key of the program. */
    public String getglue;

    public static byte[] serialize(TrendsSnsDetail object) {

        return new FastSerializer<TrendsSnsDetail>().serialize(object);
    }

    public byte[] serialize() {

        return serialize(this);
    }

    public static TrendsSnsDetail deserialize(byte[] data) {

        TrendsSnsDetail object =
                new FastSerializer<TrendsSnsDetail>().deserialize(data);

        return object == null ? new TrendsSnsDetail() : object;
    }

    /**
     * Nulls every field, getglue included, and returns the same instance, so it can be chained
     * after deserialize or before serialize to drop the social data.
     */
    public TrendsSnsDetail stripped() {

        trends_interest_link_id = null;
        trends_interest_twitter_handle = null;
        trends_interest_twitter_hashtag = null;

        trends_twitter_followers_cnt = null;
        trends_getglue_checkedin_cnt = null;
        trends_getglue_my_checkedin_cnt = null;
        trends_facebook_link_url = null;
        trends_twitter_activitys_cnt = null;
        trends_facebook_likes_cnt = null;
        trends_friends_name = null;
        trends_popularity_provider = null;
        trends_postable_services = null;
        getglue = null;

        return this;
    }

}
