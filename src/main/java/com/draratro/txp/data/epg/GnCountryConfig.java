/*
 * Maps a per-country settings JSON object onto public fields and back again, with the same key
 * constants used in both directions so that toJsObject output can be read back by fromJsObject.
 */
package com.draratro.txp.data.epg;

import org.json.JSONException;
import org.json.JSONObject;

public class GnCountryConfig {
	private static final String KEY_COUNTRY = "country_code";
	private static final String KEY_REQ_PROVIDER = "req_provider";
	private static final String KEY_REQ_AREA = "req_area";
	private static final String KEY_REQ_ZIP = "req_zipcode";
	private static final String KEY_ZIP_TYPE = "zipcode_type";
	private static final String KEY_CHANNEL_SYNC_UNSUPPORTED = "channel_sync_unsupported";
	private static final String KEY_LANGUAGE = "language";

	public String country;
	public boolean require_provider;
	public boolean require_area;
	public boolean require_zipcode;
	public String zipcode_type;
	/**
	 * Stored as the inverse of the JSON flag channel_sync_unsupported.
	 */
	public boolean isChannelSyncSupported;
	public boolean language;

	/**
	 * Returns null only for a null input; any boolean key that is absent or not boolean reads as
	 * false.
	 */
	public static GnCountryConfig fromJsObject(JSONObject jsCC) {
		GnCountryConfig config = null;
		if (jsCC != null) {
			config = new GnCountryConfig();
			// Checking presence and non-null first leaves the field null rather than taking
			// optString's default value.
			if (isValid(jsCC, KEY_COUNTRY)) {
				config.country = jsCC.optString(KEY_COUNTRY);
			}
			config.require_provider = jsCC.optBoolean(KEY_REQ_PROVIDER);
			config.require_area = jsCC.optBoolean(KEY_REQ_AREA);
			config.require_zipcode = jsCC.optBoolean(KEY_REQ_ZIP);
			if (isValid(jsCC, KEY_ZIP_TYPE)) {
				config.zipcode_type = jsCC.optString(KEY_ZIP_TYPE);
			}
			// An absent key reads false, so channel sync then counts as supported.
			config.isChannelSyncSupported = !jsCC.optBoolean(KEY_CHANNEL_SYNC_UNSUPPORTED);
			config.language = jsCC.optBoolean(KEY_LANGUAGE);
		}
		return config;
	}

	private static boolean isValid(JSONObject json, String key) {
		return json.has(key) && !json.isNull(key);
	}

	public JSONObject toJsObject() throws JSONException {
		JSONObject jsCC = new JSONObject();
		// With org.json, putting a null value removes the key, so a null country or zipcode_type
		// is simply omitted.
		jsCC.put(KEY_COUNTRY, country);
		jsCC.put(KEY_REQ_PROVIDER, require_provider);
		jsCC.put(KEY_REQ_AREA, require_area);
		jsCC.put(KEY_REQ_ZIP, require_zipcode);
		jsCC.put(KEY_ZIP_TYPE, zipcode_type);
		jsCC.put(KEY_CHANNEL_SYNC_UNSUPPORTED, !isChannelSyncSupported);
		jsCC.put(KEY_LANGUAGE, language);
		return jsCC;
	}

}
