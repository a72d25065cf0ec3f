/*
 * Holds a reference to a resource by uri, with an optional name and creation time. A singleton
 * mapper converts it to and from JSONObject and returns null for null input.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ResourceRef {
    public String uri;
    public String name;
    public String createdTime;

    public static class ResourceRefJson implements JsonSerializer2<ResourceRef> {

        public static final ResourceRefJson INSTANCE = new ResourceRefJson();

        @Override
        public ResourceRef fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            ResourceRef resource = new ResourceRef();
            // uri is read with the required get accessor and no default, while name and
            // createdTime are optional and default to null.
            resource.uri = JsonUtils.getString(json, "uri");
            resource.name = JsonUtils.optString(json, "name", null);
            resource.createdTime = JsonUtils.optString(json, "createdTime", null);
            return resource;
        }

        @Override
        public JSONObject toJson(ResourceRef resource) {
            if (resource == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // The write side mirrors this: uri uses the required put form, and the other two use
            // the optional put form.
            JsonUtils.putString(json, "uri", resource.uri);
            JsonUtils.putOptString(json, "name", resource.name);
            JsonUtils.putOptString(json, "createdTime", resource.createdTime);
            return json;
        }
    }
}
