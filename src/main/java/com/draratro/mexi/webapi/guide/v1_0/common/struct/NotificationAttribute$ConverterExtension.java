/*
 * Writes a notification version to JSON in compact form: version is required, and an auth level
 * that is null or "none" is left out. NotificationAttribute.Converter.fromJson fills in "none"
 * when the key is absent, so the value survives a round trip.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.support.JsonUtil;

import org.json.JSONObject;

/**
 * Converter class for {@link NotificationAttribute} that omits the default auth level.
 * 
 */
public class NotificationAttribute$ConverterExtension extends NotificationAttribute.Converter {


	/** (inherit documentation) */
	@Override
	public JSONObject toJson(NotificationAttribute obj) {
		JSONObject json = null;
		
		if (obj == null) {
			json = null;
		} else {
			json = new JSONObject();
			if (obj.version == null) {
				throw new IllegalArgumentException("version is required");
			} else {
				JsonUtil.put(json, "version", obj.version);
			}
			if (obj.authLevel != null && !obj.authLevel.equals("none")) {
				JsonUtil.put(json, "authLevel", obj.authLevel);
			}
		}
		return json;
	}

}
