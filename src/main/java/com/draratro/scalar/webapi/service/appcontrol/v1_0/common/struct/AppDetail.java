/*
 * Pairs a uri with a data string and converts both ways against a JSONObject through the nested
 * Converter, with null in giving null out.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class AppDetail
{
    public String uri;
    public String data;

    /**
      * Converter of AppDetail and JSONObject.
      */
    public static class Converter extends JsonConverter<AppDetail> {
        @Override
        public JSONObject toJson(AppDetail detail)
        {
            if (detail == null) {
                return null;
            }

            JSONObject jsonobj = new JSONObject();
            putRequired(jsonobj, "uri", detail.uri);
            // data may be absent, so it is written with putOptional while uri uses putRequired.
            putOptional(jsonobj, "data", detail.data);

            return jsonobj;
        }

        @Override
        public AppDetail fromJson(JSONObject jsonobj)
        {
            if (jsonobj == null) {
                return null;
            }

            AppDetail detail = new AppDetail();

            detail.uri = JsonUtil.getString(jsonobj, "uri");
            // data alone is read with a fallback argument, mirroring its optional write.
            detail.data = JsonUtil.getString(jsonobj, "data", "");

            return detail;
        }
    }
}
