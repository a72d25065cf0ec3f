/*
 * Describes a paged request for a source's entries: the source, start index, page size and
 * optional type. The serializer maps startIndex to the JSON key "stIdx" and count to "cnt". Only
 * source is read without a default. The shared INSTANCE returns null for null input.
 */
package app.model;

import org.json.JSONObject;

import json.JsonSerializer;
import json.JsonUtils;

public class PagedSourceRequest {


    public String source;
    public Integer startIndex;
    public Integer count;
    public String type;

    public static class PagedSourceRequestSerializer implements JsonSerializer<PagedSourceRequest> {
        public static final PagedSourceRequestSerializer INSTANCE = new PagedSourceRequestSerializer();

        @Override
        public PagedSourceRequest fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            PagedSourceRequest request = new PagedSourceRequest();
            request.source = JsonUtils.getString(jsonObject, "source");
            // Missing paging keys fall back to defaults. For example, {"source":"x"} gives
            // startIndex 0, count 50 and type "".
            request.startIndex = JsonUtils.optInt(jsonObject, "stIdx", 0);
            request.count = JsonUtils.optInt(jsonObject, "cnt", 50);
            request.type = JsonUtils.optString(jsonObject, "type", "");

            return request;
        }

        @Override
        public JSONObject toJson(PagedSourceRequest request) {
            if (request == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "source", request.source);
            // The short keys "stIdx" and "cnt" must stay in step with the keys read in fromJson.
            JsonUtils.putOptInt(jsonObject, "stIdx", request.startIndex);
            JsonUtils.putOptInt(jsonObject, "cnt", request.count);
            JsonUtils.putOptString(jsonObject, "type", request.type);

            return jsonObject;
        }
    }
}
