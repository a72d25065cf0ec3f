/*
 * Stateless singleton that passes each call unchanged to the Facebook, GetGlue or Twitter client
 * singleton and returns its result as is. The nested classes are the public-field result holders
 * those clients fill.
 */
package com.draratro.sel.espresso.io.sns;

import com.draratro.sel.espresso.io.sns.facebook.Facebook;
import com.draratro.sel.espresso.io.sns.getglue.GetGlue;
import com.draratro.sel.espresso.io.sns.twitter.Twitter;

import java.util.HashMap;
import java.util.List;

/**
 * The social data that the espresso engine reads (Facebook likes and friends, GetGlue objects and
 * check-ins, Twitter users and activity), with the result types the services parse into.
 * Each call goes to the service's own client; sign-in is checked there.
 */
public final class Sns {

    /**
     * Holder idiom: the JVM initialises this class on the first getInstance() call, so the
     * instance is built lazily, once, without locking.
     */
    private static class LazyHolder {
        public static final Sns sINSTANCE = new Sns();
    }

    public static Sns getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /**
     * Private, so getInstance() is the only source of an instance.
     */
    private Sns() {
    }

    public List<snsLikeItem> getSnsUserLikes(String userId) {
        return Facebook.getInstance().getLikes(userId);
    }

    public List<snsFacebookFriends> getSnsUserFriends() {
        return Facebook.getInstance().getFriends();
    }

    /**
     * Expects the friend list from getSnsUserFriends(); how the requests are batched is up to the
     * Facebook client.
     */
    public List<snsFriendLikesItem> getFacebookLikesBatched(List<snsFacebookFriends> friends) {
        return Facebook.getInstance().getLikesBatched(friends);
    }

    public List<snsPopularItem> getSnsPopularity() {
        return GetGlue.getInstance().getPopular();
    }

    /**
     * isMovie is passed through untouched; how it narrows the search is up to the GetGlue client.
     */
    public List<snsGlueFindObjectsResult> getGlueFindObjects(String searchTerm, boolean isMovie) {
        return GetGlue.getInstance().getGlueFindObjects(searchTerm, isMovie);
    }

    public snsGlueOjbectInfo getGlueObjectGet(String key) {
        return GetGlue.getInstance().getGlueObjectInfo(key);
    }

    public List<snsGetGlueInteractions> getGlueUserObjects(String userId) {
        return GetGlue.getInstance().getGlueUserObjects(userId);
    }

    public List<String> getGlueUserFriends(String userId) {
        return GetGlue.getInstance().getGlueUserFriends(userId);
    }

    public List<String> getSnsTwitterFriends() {
        return Twitter.getInstance().getFriendsIds();
    }

    public HashMap<String, snsTweetUsersShowResult> getTwitterUsersLookup(String[] screenNames) {
        return Twitter.getInstance().getUsersLookup(screenNames);
    }

    /**
     * The returned volume's weight stays 0 until a caller assigns it.
     */
    public snsTwitterActivityVolume getTwitterActivityFrequency(String query) {
        return Twitter.getInstance().getTwitterActivityVolume(query);
    }

    /** A page the user likes on Facebook. */
    public static class snsLikeItem {
        public String name;
        public String category;
        public String link_id;
        public String provider;
    }

    public static class snsFacebookFriends {
        public String id;
        public String name;
    }

    /** The likes of one friend. */
    public static class snsFriendLikesItem {
        public String name;
        public List<snsLikeItem> likes;
    }

    public static class snsFacebookObjectInfo {
        public String username;
        public String link;
        public String picture;
        public String cover_source;
        /**
         * Counts here are text, like rank and followers_count in the other holders; parse them
         * before any arithmetic.
         */
        public String likes;
        public String starring;
    }

    public static class snsPopularItem {
        public String objectKey;
        public String title;
        public String category;
        public String image;
        public String link;
        /**
         * rank and rankChange are strings, so compare them numerically only after parsing.
         */
        public String rank;
        public String rankChange;
        public String activity;
    }

    public static class snsGlueFindObjectsResult {
        public String key;
        public String title;
        public String description;
    }

    /** A GetGlue object; starring joins the cast in document order. */
    public static class snsGlueOjbectInfo {
        public String image;
        public String hashtag;
        public String twitterHandle;
        public String facebookHandle;
        public String checkedIn;
        public String liked;
        public String starring;
    }

    public static class snsGetGlueInteractions {
        public String objectKey;
        public String action;
    }

    public static class snsGetGlueUserProfile {
        public String username;
    }

    public static class snsTweetUsersShowResult {
        public String id;
        public String name;
        public String screen_name;
        public String followers_count;
    }

    public static class snsTwitterCredentials {
        public String screen_name;
    }

    /**
     * How busy a search is on Twitter: cnt tweets, on average one every frequency seconds;
     * weight is the percentile that SnsProcessor ranks it at.
     */
    public static class snsTwitterActivityVolume {
        /**
         * cnt and frequency are fixed by the constructor; weight is the only mutable field and
         * defaults to 0.
         */
        public final int cnt;
        public final int frequency;
        public int weight;

        /**
         * No validation: zero or negative values are stored as given.
         */
        public snsTwitterActivityVolume(int cnt, int frequency) {
            this.cnt = cnt;
            this.frequency = frequency;
        }
    }

    public static class Tweet {
        /**
         * created_at is kept as the raw string and is not parsed into a date.
         */
        public String created_at;
        public String from_user;
        public String from_user_id;
        public String from_user_name;
        public String profile_image_url;
        public String text;
    }
}
