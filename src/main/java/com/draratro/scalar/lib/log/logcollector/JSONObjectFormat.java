package com.draratro.scalar.lib.log.logcollector;

/**
 * <strong>SDK internal class</strong><br>
 * <br>
 * Provides JSON specific format parameters related to the object format.
 * 
 */
public class JSONObjectFormat implements ObjectFormat {

	private static final String	ELEMENT_LINK		= ",";
	private static final String	KEY_VALUE_LINK		= ":";

	@Override
	public String getHeader() {
		return "{";
	}

	@Override
	public String getElementLink() {
		return ELEMENT_LINK;
	}

	@Override
	public String getFooter() {
		return "}";
	}

	@Override
	public String getKeyHeader() {
		// Keys are quoted like values. Together with the value quotes and ":", a pair
		// comes out as "k":"v".
		return "\"";
	}

	@Override
	public String getKeyFooter() {
		return "\"";
	}

	@Override
	public String getKeyValueLink() {
		return KEY_VALUE_LINK;
	}

	@Override
	public String getValueHeader() {
		return "\"";
	}

	@Override
	public String getValueFooter() {
		return "\"";
	}

}
