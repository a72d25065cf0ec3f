package com.draratro.scalar.lib.log.logcollector;

/**
 * <strong>SDK internal class</strong><br>
 * <br>
 * Provides the LogFormat with JSON format
 * 
 */
public class JSONLogFormat implements LogFormat {

	@Override
	public ObjectFormat getObjectFormat() {
		// Each call returns a new format instance.
		return new JSONObjectFormat();
	}

	@Override
	public ArrayFormat getArrayFormat() {
		return new JSONArrayFormat();
	}

}
