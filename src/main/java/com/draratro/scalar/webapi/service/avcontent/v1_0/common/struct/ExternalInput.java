/*
 * Holds uri, title, connection, label and icon for one input and converts them to and from
 * org.json through the nested Converter. All five fields are treated alike: toJson writes every
 * one through putRequired and fromJson reads every one with a getter that takes no fallback, so
 * the class has no optional keys and no defaults. connection is the only non-string field, a
 * Boolean read through getBoolean. Null input yields null in both directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class ExternalInput {
    public String uri;
    public String title;
    public Boolean connection;
    public String label;
    public String icon;

    public static class Converter extends JsonConverter<ExternalInput> {
        public Converter() {
        }

        public JSONObject toJson(ExternalInput output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "uri", output.uri);
                this.putRequired(obj, "title", output.title);
                this.putRequired(obj, "connection", output.connection);
                this.putRequired(obj, "label", output.label);
                this.putRequired(obj, "icon", output.icon);
            }

            return obj;
        }

        public ExternalInput fromJson(JSONObject obj) {
            ExternalInput output;
            if (obj == null) {
                output = null;
            } else {
                output = new ExternalInput();
                output.uri = JsonUtil.getString(obj, "uri");
                output.title = JsonUtil.getString(obj, "title");
                output.connection = JsonUtil.getBoolean(obj, "connection");
                output.label = JsonUtil.getString(obj, "label");
                output.icon = JsonUtil.getString(obj, "icon");
            }

            return output;
        }
    }
}
