package com.draratro.csx.enclave.client.util.actionlog.tvsideview;

/**
 * TVアクションロガーのためのConstクラスです。
 */
public class Const {
    /**
     * COME_HOME is 0. The service names further down are already percent-encoded, so encoding them
     * again would turn each % into %25.
     */
    public static final Integer COME_HOME = 0;

    /**
     * GO_OUT is 1. CANCELLATION and RESERVATION further down repeat ReservationFlag's 0 and 1;
     * change both together.
     */
    public static final Integer GO_OUT = 1;

    /** Entry Path. */
    public static final String WATCH_NOW = "Watch Now";

    /** Entry Path. */
    public static final String LETS_WATCH = "Let's watch";

    /** Entry Path. */
    public static final String CSS = "CSS";

    /** Entry Path. */
    public static final String WIDGET = "Widget";

    /** Entry Path. */
    public static final String RELATED_CONTENT = "Related Content";

    /** Entry Path. */
    public static final String TOPPICKS_FIRST_LAYER = "Toppicks First Layer";

    /** Entry Path. */
    public static final String TOPPICKS_SECOND_LAYER = "Toppicks Second Layer";

    /** Entry Path. */
    public static final String TOC_JUMP = "Toc Jump";

    /** Entry Path. */
    public static final String MY_KEYWORD = "My Keyword";

    /** Entry Path. */
    public static final String HOME_NETWORK = "Home Network";

    /** Entry Path. */
    public static final String NOW_WATCHING_BAR = "Now Watching Bar";

    /** Entry Path. */
    public static final String WATCHMI = "Watchmi";

    /** Entry Path. */
    public static final String NEWS_FEED = "News Feed";

    /**
     * GracenoteのMovie Service名
     */
    public static final String GRACENOTE_MOVIE = "service%3A%2F%2Fgnvideo";

    /**
     * GracenoteのMusic Service名
     */
    public static final String GRACENOTE_MUSIC = "service%3A%2F%2Fgnmusic";

    /**
     * ビデオアンリミテッドのMovie Service名
     */
    public static final String VIDEO_UNLIMITED = "service%3A%2F%2Fqriocity_video";

    /**
     * ミュージックアンリミテッドのMusic Service名
     */
    public static final String MUSIC_UNLIMITED = "service%3A%2F%2Fqriocity_music";

    /** Entry Path. */
    public static final String ALARM = "Alarm";

    /** Entry Path. */
    public static final String PRIME_TIME = "Prime Time";

    /** Entry Path. */
    public static final String DUX_MOSTVIEWED = "DUX MostViewed";

    /** Entry Path. */
    public static final String DUX_POPULAR = "DUX Popular";

    /** Entry Path. */
    public static final String DUX_RANKING = "DUX Ranking";

    /** Entry Path. */
    public static final String DUX_YML = "DUX YML";

    /** Entry Path. */
    public static final String NICE_LIST = "Nice List";

    /** Entry Path. */
    public static final String DETAIL_CONTENT = "Detail Content";

    /** Entry Path. */
    public static final String OTHER = "Other";

    /** Entry Path. */
    public static final String OTHER_APPLICATION = "Other Application";

    /** Entry Path. */
    public static final String EPG = "EPG";

    /** Entry Path. */
    public static final String RECORDED_PROGRAMS_LIST = "Recorded programs list";

    /** Entry Path. */
    public static final String SPECIAL_CONTENT = "Special Content";

    /** Entry Path. */
    public static final String RECORDED_CONTENT = "Recorded Content";

    /** Entry Path. */
    public static final String TRANSFERRED_CONTENT = "Transferred Content";

    /** Operation Flag. */
    public static final Integer CANCELLATION = 0;

    /** Operation Flag. */
    public static final Integer RESERVATION = 1;

}
