/*
 * String constants naming V2 standard feeds and V3 resource collections.
 */
package com.draratro.sel.espresso.io.service.youtube;

public class YoutubeTypes {

	/**
	 * V2 values are feed identifiers; the trending feed uses "on_the_web".
	 */
	public static final String V2_MOST_POPULAR = "most_popular";
	public static final String V2_TRENDING_VIDEOS = "on_the_web";
	public static final String V2_TOP_FAVORITES = "top_favorites";
	public static final String V2_MOST_SHARED = "most_shared";
	public static final String V2_TOP_RATED = "top_rated";

	/**
	 * V3 values are collection names, written in camel case where the name has two words.
	 */
	public static final String V3_VIDEOS_LIST = "videos";
	public static final String V3_CHANNELS_LIST = "channels";
	public static final String V3_PLAYLISTS_LIST = "playlists";
	public static final String V3_PLAYLISTITEMSS_LIST = "playlistItems";
	public static final String V3_ACTIVITIES_LIST = "activities";
	public static final String V3_SEARCH_LIST = "search";

}
