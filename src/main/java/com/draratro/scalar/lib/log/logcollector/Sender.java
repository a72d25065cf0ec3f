/*
 * Interface for sending a JSON object to a URL and getting back a SendResult.
 */
package com.draratro.scalar.lib.log.logcollector;

import org.json.JSONObject;

public interface Sender {
    public SendResult send(String url, JSONObject data);
}
