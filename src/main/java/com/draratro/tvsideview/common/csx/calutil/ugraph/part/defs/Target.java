package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

/**
 * The element the social action is targeting.
 */
public enum Target {
	
	SOCIAL("social"),
	COMMENT("comment"),
	STREAM("stream"),
	CHANNEL("channel"),
	INVITATION("invitation"),
	ITEM("item");
	
	public static final String KEY = "target";
	
	private String name;

	/**
	 * name() still returns the constant identifier, for example "SOCIAL"; value() returns this
	 * token, "social".
	 */
	private Target(String name) {
		this.name = name;
	}
	
	public static Target[] getAll() {
		return new Target[] {
				SOCIAL,
				COMMENT,
				STREAM,
				CHANNEL,
				INVITATION,
				ITEM
		};
	}

	/**
	 * A {@link String} to insert into an URI.<br/>
	 * for instance: "...&target=social"
	 */
	public String value() {
		return name;
	}
}
