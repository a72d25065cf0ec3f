/*
 * Names the supported social services, each carrying a string; value() returns that string, not
 * the constant's name, so CSX yields "bda".
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

public enum SocialService {
    FACEBOOK("facebook"), TWITTER("twitter"), CSX("bda"), GOOGLE("google"), YAHOOJP("yahoojp");

    public String name;

    private SocialService(final String pName) {
        this.name = pName;
    }

    public String value() {
        return this.name;
    }
}
