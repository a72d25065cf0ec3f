/*
 * Menu entry of title, uri, icon and data, with a singleton adapter that converts it to and from
 * JSON under the same key names. title and uri use the plain string helpers. icon and data default
 * to an empty string when absent on read and go through putOptionalString on write. A null input
 * yields null both ways.
 */
package model;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class MenuItem2 {
    public String title;
    public String uri;
    public String icon;
    public String data;

    /**
     * The adapter keeps no state, so the shared INSTANCE can serve every caller.
     */
    public static class MenuItemJsonAdapter implements JsonSerializer2<MenuItem2> {
        public static final MenuItemJsonAdapter INSTANCE = new MenuItemJsonAdapter();

        @Override
        public MenuItem2 fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }
            MenuItem2 item = new MenuItem2();
            item.title = JsonUtils.getString(jsonObject, "title");
            item.uri = JsonUtils.getString(jsonObject, "uri");
            item.icon = JsonUtils.getStringOrDefault(jsonObject, "icon", "");
            item.data = JsonUtils.getStringOrDefault(jsonObject, "data", "");
            return item;
        }

        @Override
        public JSONObject toJson(MenuItem2 item) {
            if (item == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putString(jsonObject, "title", item.title);
            JsonUtils.putString(jsonObject, "uri", item.uri);
            JsonUtils.putOptionalString(jsonObject, "icon", item.icon);
            JsonUtils.putOptionalString(jsonObject, "data", item.data);
            return jsonObject;
        }
    }
}
