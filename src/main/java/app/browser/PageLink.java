/*
 * Carries a link's url, title, type and favicon, and maps them to and from JSON through the nested
 * converter's shared instance. Only url uses the plain get and put calls; the other three fields
 * are read with a default and written with the non-null variants.
 */
package app.browser;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class PageLink {
    public String url;
    public String title;
    public String type;
    public String favicon;

    public static class PageLinkConverter implements JsonSerializer2<PageLink> {
        public final static PageLinkConverter INSTANCE = new PageLinkConverter();

        @Override
        public PageLink fromJson(JSONObject object) {
            PageLink target = null;
            // A null JSON object returns null instead of an empty PageLink.
            if (null != object) {
                target = new PageLink();

                // url is read with no default, unlike the three fields below, which each get "" as
                // their default.
                target.url = JsonUtils.getString(object, "url");
                target.title = JsonUtils.getStringOrDefault(object, "title", "");
                target.type = JsonUtils.getStringOrDefault(object, "type", "");
                target.favicon = JsonUtils.getStringOrDefault(object, "favicon", "");
            }
            return target;
        }

        @Override
        public JSONObject toJson(PageLink object) {
            JSONObject target = null;

            if (null != object) {
                target = new JSONObject();

                // Keys written here must match those read in fromJson so a link survives a round
                // trip.
                JsonUtils.putString(target, "url", object.url);
                JsonUtils.putNonNullString(target, "title", object.title);
                JsonUtils.putNonNullString(target, "type", object.type);
                JsonUtils.putNonNullString(target, "favicon", object.favicon);
            }
            return target;
        }
    }

}
