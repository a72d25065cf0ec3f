/*
 * String constants naming searchable media types and the key under which a media type is passed.
 */
package com.draratro.tvsideview.common.csx.dradatec.search;

public class SearchMediaTypes {

    public static final String TYPE_TV = "tv";

    public static final String TYPE_MUSIC = "music";

    public static final String TYPE_VIDEO = "video";

    public static final String MEDIA_TYPE_KEY = "media_type";
}
