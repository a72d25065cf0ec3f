/*
 * Describes one image by url, fileName and stillObject, with a stateless singleton mapper that
 * converts it to and from a JSONObject. Both directions map a null input to null.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ContentImage {
    public String url;
    public String fileName;
    public String stillObject;

    public static class ContentImageJson
            implements JsonSerializer2<ContentImage> {

        public static final ContentImageJson INSTANCE = new ContentImageJson();

        @Override
        public ContentImage fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            // Each field is read independently. Keys missing from the JSON become empty strings
            // rather than null, so a read-then-write round trip hands toJson "" instead of null
            // for those fields.
            ContentImage image = new ContentImage();
            image.url = JsonUtils.optString(json, "url", "");
            image.fileName = JsonUtils.optString(json, "fileName", "");
            image.stillObject = JsonUtils.optString(json, "stillObject", "");
            return image;
        }

        @Override
        public JSONObject toJson(ContentImage image) {
            if (image == null) {
                return null;
            }

            // Each field goes through the optional put form, so the output holds at most the three
            // string keys.
            JSONObject json = new JSONObject();
            JsonUtils.putOptString(json, "url", image.url);
            JsonUtils.putOptString(json, "fileName", image.fileName);
            JsonUtils.putOptString(json, "stillObject", image.stillObject);
            return json;
        }
    }


}
