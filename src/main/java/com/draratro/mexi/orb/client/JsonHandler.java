package com.draratro.mexi.orb.client;

import org.json.JSONObject;

/**
 * Handler for a JSON object.
 */
public interface JsonHandler {
	/**
	 * Handles the JSON object.
	 * @param jsonResponse JSON object
	 */
	void handle(final JSONObject jsonResponse);
}
