package com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs;

/**
 * Command part of a request URI.<br/>
 * Tells the API what to do with the request.
 */
public enum Command {

	GET("get"),
	SET("set"),
	CREATE("create"),
	DELETE("delete"),
	LIKE("like"),
	UNLIKE("unlike"),
	SHARE("share"),
	LIST("list");
	
	public static final String KEY = "command";

	private String command;

	/**
	 * value() returns this stored token, not name(). For example, SHARE gives "share".
	 */
	private Command(String command) {
		this.command = command;
	}
	
	/**
	 * Returns a new array on each call, in declaration order, so callers may change it freely. It
	 * must be updated by hand when a constant is added.
	 */
	public static Command[] getAll() {
		return new Command[] {
				GET,
				SET,
				CREATE,
				DELETE,
				LIKE,
				UNLIKE,
				SHARE,
				LIST
		};
	}

	/**
	 * A {@link String} to insert into an URI.<br/>
	 * for instance: "...&command=share"
	 */
	public String value() {
		return command;
	}
}
