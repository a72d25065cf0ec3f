/*
 * Describes an application by title, uri, icon and data, converted to and from a JSONObject by the
 * nested Converter; null input yields null in either direction.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class Application
{
    public String title;
    public String uri;
    public String icon;
    public String data;

    /**
      * Converter of Application and JSONObject.
      */
    public static class Converter extends JsonConverter<Application> {
        @Override
        public JSONObject toJson(Application app)
        {
            if (app == null) {
                return null;
            }

            JSONObject jsonobj = new JSONObject();

            putRequired(jsonobj, "title", app.title);
            putRequired(jsonobj, "uri", app.uri);
            // icon and data are the optional keys here; title and uri go through putRequired.
            putOptional(jsonobj, "icon", app.icon);
            putOptional(jsonobj, "data", app.data);

            return jsonobj;
        }

        @Override
        public Application fromJson(JSONObject jsonobj)
        {
            if (jsonobj == null) {
                return null;
            }

            Application app = new Application();

            app.title = JsonUtil.getString(jsonobj, "title");
            app.uri = JsonUtil.getString(jsonobj, "uri");
            // icon and data are read with a fallback argument, matching their optional writes;
            // title and uri use the plain lookup.
            app.icon = JsonUtil.getString(jsonobj, "icon", "");
            app.data = JsonUtil.getString(jsonobj, "data", "");

            return app;
        }
    }
}
