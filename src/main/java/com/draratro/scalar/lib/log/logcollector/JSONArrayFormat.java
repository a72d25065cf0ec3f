package com.draratro.scalar.lib.log.logcollector;

/**
 * <strong>SDK internal class</strong><br>
 * <br>
 * Provides JSON specific format parameters related to the array format.
 * 
 */
public class JSONArrayFormat implements ArrayFormat {

	private static final String	ARRAY_LINK			= ",";
	/**
	 * Every element is wrapped in quotes, numbers included; for example, 1 and a give ["1","a"].
	 * No escaping is done here.
	 */
	private static final String	VALUE_HEADER		= "\"";
	private static final String	VALUE_FOOTER		= "\"";

	@Override
	public String getArrayHeader() {
		return "[";
	}

	@Override
	public String getArrayLink() {
		return ARRAY_LINK;
	}

	@Override
	public String getArrayFooter() {
		return "]";
	}

	@Override
	public String getValueHeader() {
		return VALUE_HEADER;
	}

	@Override
	public String getValueFooter() {
		return VALUE_FOOTER;
	}

}
