/*
 * Holds the parameters of a browse request, with a serializer that maps the fields to the JSON
 * keys "source", "stIdx", "cnt", "type" and "target".
 */
package app.recording.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class BrowseRequest {

    public static class BrowseRequestSerializer implements JsonSerializer<BrowseRequest> {
        public static final BrowseRequestSerializer INSTANCE = new BrowseRequestSerializer();

        @Override
        public BrowseRequest fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            BrowseRequest request = new BrowseRequest();

            // Only source is read with getString; the other four keys have defaults.
            request.source = JsonUtils.getString(json, "source");
            // A missing start index becomes 0 and a missing count becomes 50, so fromJson never
            // leaves either null.
            request.startIndex = JsonUtils.optInt(json, "stIdx", 0);
            request.count = JsonUtils.optInt(json, "cnt", 50);
            request.browseType = JsonUtils.optString(json, "type", "");
            request.target = JsonUtils.optString(json, "target", "");

            return request;
        }

        @Override
        public JSONObject toJson(BrowseRequest request) {
            if (request == null) {
                return null;
            }

            JSONObject json = new JSONObject();

            JsonUtils.putString(json, "source", request.source);
            JsonUtils.putInt(json, "stIdx", request.startIndex);
            JsonUtils.putInt(json, "cnt", request.count);
            // type and target go through the optional put, unlike the three fields above.
            JsonUtils.putOptString(json, "type", request.browseType);
            JsonUtils.putOptString(json, "target", request.target);

            return json;
        }
    }

    public String source;
    public String target;
    public Integer startIndex;
    public Integer count;
    public String browseType;
}
