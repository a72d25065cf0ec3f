package com.draratro.epg.csx;

import com.draratro.epg.Epg;
import com.draratro.epg.csx.io.Channels;
import com.draratro.epg.csx.io.Contributors;
import com.draratro.epg.csx.io.Credentials;
import com.draratro.epg.csx.io.Genres;
import com.draratro.epg.csx.io.MostPopular;
import com.draratro.epg.csx.io.MostViewed;
import com.draratro.epg.csx.io.Programs;
import com.draratro.epg.csx.io.Providers;

/**
 * The CSX EPG service client. The service address, access key and channel hash id are shared by
 * every client (static); the client id and tag, the user id, country and language belong to one
 * client built with build(). Requests are built through the Epg factories and run with execute().
 */
public class Csx implements Epg {

    private static boolean sDebug = false;

    /** Base address of the service, ending with "/"; request paths are appended to it. */
    private static String sUri = "";

    private static String sKey = "";

    private static String sChannelHashId = null;

    private final String mClientId;
    private final String mClientIdTag;
    private String mUserId;
    private String mCountry;
    private String mLanguage;

    private Csx(String clientId, String clientIdTag, String userId) {
        mClientId = clientId;
        mClientIdTag = clientIdTag;
        mUserId = userId;
    }

    public static Epg build(String clientId, String clientIdTag) {
        return new Csx(clientId, clientIdTag, null);
    }

    public static Epg build(String clientId, String clientIdTag, String userId) {
        return new Csx(clientId, clientIdTag, userId);
    }

    public static boolean debug() {
        return sDebug;
    }

    public static String uri() {
        return sUri;
    }

    /**
     * Sets the base address of the service for every client.
     */
    public static void uri(String uri) {
        sUri = uri;
    }

    public static String key() {
        return sKey;
    }

    public static void key(String key) {
        sKey = key;
    }

    /**
     * The id under which the service holds the user's channel list; null until one is set, and
     * requests that need it build no query without it.
     */
    public static String getChannelHashId() {
        return sChannelHashId;
    }

    public static void channelHashId(String channelHashId) {
        sChannelHashId = channelHashId;
    }

    public String clientId() {
        return mClientId;
    }

    public String clientIdTag() {
        return mClientIdTag;
    }

    public String userId() {
        return mUserId;
    }

    public Csx userId(String userId) {
        mUserId = userId;
        return this;
    }

    public String country() {
        return mCountry;
    }

    public Csx country(String country) {
        mCountry = country;
        return this;
    }

    public String language() {
        return mLanguage;
    }

    public Csx language(String language) {
        mLanguage = language;
        return this;
    }

    @Override
    public Channels channels() {
        return new Channels(this);
    }

    @Override
    public Contributors contributors() {
        return new Contributors(this);
    }

    @Override
    public Credentials credentials() {
        return new Credentials(this);
    }

    @Override
    public Genres genres() {
        return new Genres(this);
    }

    @Override
    public MostPopular mostPopular() {
        return new MostPopular(this);
    }

    @Override
    public MostViewed mostViewed() {
        return new MostViewed(this);
    }

    @Override
    public Programs programs() {
        return new Programs(this);
    }

    @Override
    public Providers providers() {
        return new Providers(this);
    }
}
