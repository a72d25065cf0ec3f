/*
 * Enumerates item types by the string each one inserts into a request URI, and maps such a string
 * back to its constant by linear search, falling back to UNDEFINED.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

/**
 * Item type in the platform.
 */
public enum ItemType {

	TV_PROGRAM("tv_program"),						// Program in TV
	FB_OBJECT("facebook_object"),
	QRIOCITY_ALBUM("music:qriocity_music:album"),
	QRIOCITY_TRACK("music:qriocity_music:track"),
	GN_VIDEO("video:gnvideo"),
	GN_MUSIC_ALBUM("music:gnmusic:album"),
	GN_MUCIC_TRACK("music:gnmusic:track"),
	CONTRIBUTOR("contributor"),
	OTHER("other"),
	FEED("feed"),
	UNDEFINED("undefined");
	
	public static final String KEY = "item_type";

	private String mValue;

	ItemType(String value) {
		mValue = value;
	}

	public static ItemType[] getAll() {
		return new ItemType[] {
				TV_PROGRAM,
				FB_OBJECT,
				QRIOCITY_ALBUM,
				QRIOCITY_TRACK,
				GN_VIDEO,
				GN_MUSIC_ALBUM,
				GN_MUCIC_TRACK,
				CONTRIBUTOR,
				OTHER,
				FEED,
				UNDEFINED
		};
	}

	/**
	 * A {@link String} to insert into an URI.<br/>
	 * for instance: "...&item_type=tv_program"
	 */
	public String value() {
		return mValue;
	}

	/**
	 * Matching uses equals on each constant's value, so it is exact and case-sensitive:
	 * "video:gnvideo" gives GN_VIDEO, while "Video:gnvideo", null or any unknown string gives
	 * UNDEFINED.
	 */
	public static ItemType getType(String value) {
		for (ItemType type : ItemType.values()) {
			if (type.value().equals(value)) {
				return type;
			}
		}
		return UNDEFINED;
	}
}
