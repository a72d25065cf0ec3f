/*
 * Pairs a uri with an isProtected flag and converts both to and from org.json through the nested
 * Converter. Unlike Content, where isProtected is optional with a false fallback, both keys here
 * are written with putRequired and read with getters that take no fallback. A null argument to
 * either method yields null.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

public class DeleteProtection {
    public String uri;
    public Boolean isProtected;

    public static class Converter extends JsonConverter<DeleteProtection> {
        public Converter() {
        }

        public JSONObject toJson(DeleteProtection output) {
            JSONObject obj;
            if (output == null) {
                obj = null;
            } else {
                obj = new JSONObject();
                this.putRequired(obj, "uri", output.uri);
                this.putRequired(obj, "isProtected", output.isProtected);
            }

            return obj;
        }

        public DeleteProtection fromJson(JSONObject obj) {
            DeleteProtection output;
            if (obj == null) {
                output = null;
            } else {
                output = new DeleteProtection();
                output.uri = JsonUtil.getString(obj, "uri");
                output.isProtected = JsonUtil.getBoolean(obj, "isProtected");
            }

            return output;
        }
    }
}
