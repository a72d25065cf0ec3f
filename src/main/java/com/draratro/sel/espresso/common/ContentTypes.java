/*
 * Holds two groups of string literals. Category values are the same strings as AppConfig's
 * SHARED_PREFERENCE_* keys, for example "dux.NetflixContent". SubCategory values are the short
 * service names that FeatureConfiguration matches Service.Provider constants against.
 */
package com.draratro.sel.espresso.common;

public class ContentTypes {

	/**
	 * Content category literals.
	 */
	public static class Category {
		/** Shared preference for video unlimited titles */
		public static final String VIDEOUNLIMITED = "dux.VideoUnlimitedContent";
		/** Shared preference for broadcast titles */
		public static final String BROADCASTS = "dux.BroadcastContent";
		/**
		 * Same string as AppConfig.SHARED_PREFERENCE_NETFLIX.
		 */
		public static final String NETFLIX = "dux.NetflixContent";

		/** Shared preference for top picks titles */
		public static final String TOPPICKS = "dux.TopPicksContent";

		/** Shared preference for Keyword titles 0-9 */
		public static final String KEYWORD0 = "dux.Keyword0Content";
		public static final String KEYWORD1 = "dux.Keyword1Content";
		public static final String KEYWORD2 = "dux.Keyword2Content";
		public static final String KEYWORD3 = "dux.Keyword3Content";
		public static final String KEYWORD4 = "dux.Keyword4Content";
		public static final String KEYWORD5 = "dux.Keyword5Content";
		public static final String KEYWORD6 = "dux.Keyword6Content";
		public static final String KEYWORD7 = "dux.Keyword7Content";
		public static final String KEYWORD8 = "dux.Keyword8Content";
		public static final String KEYWORD9 = "dux.Keyword9Content";

		/**
		 * Same string as AppConfig.SHARED_PREFERENCE_BBC.
		 */
		public static final String BBC = "dux.BbcContent";

		/**
		 * Same string as AppConfig.SHARED_PREFERENCE_YOUTUBE.
		 */
		public static final String YOUTUBE = "dux.YoutubeContent";

		/** Shared preference for AxelSpringer Video content */
		public static final String AXELSPRINGER = "dux.AxelspringerContent";
		/** Shared preference for Crackle Video content */
		public static final String CRACKLE = "dux.CrackleContent";
	}

	/**
	 * Content sub-category literals.
	 */
	public static class SubCategory {
		/**
		 * Provider.value() returns these strings, so Provider.fromString only recognises exactly
		 * these spellings.
		 */
		public static final String BROADCASTS = "broadcast";
		public static final String RECORDINGS = "recordings";
		/**
		 * The only value here with no Provider constant, so fromString("watchnow") yields UNKNOWN.
		 */
		public static final String WATCHNOW = "watchnow";
		public static final String YOUTUBE = "youtube";
		public static final String BBC = "bbc";
		public static final String MOST_VIEWED = "most.viewed";
		public static final String MOST_POPULAR = "most.popular";
	    /**
	     * Provider.isDynamicVod tests a provider's name against this value.
	     */
	    public static final String DYNAMIC_VOD = "dynamic.vod";
	    /**
	     * Equal to AppConfig.CATEGORY_GENRE and AppConfig.SVC_GENRE_TAB.
	     */
	    public static final String GENRE_TAB = "genre.tab";
		public static final String RECORDING_REMINDER = "recording.reminder";
	}

}
