/*
 * Holds the status of one application function of the device as a name and a status string. The
 * nested Converter turns it into a JSON object keyed by the field names and builds it back from
 * one.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct;

import com.draratro.mexi.support.JsonConverter;
import com.draratro.mexi.support.JsonUtil;
import org.json.JSONObject;

/**
 * Status of one application function of the device.
 */
public class ApplicationStatusList
{
    public String name;
    public String status;

    public static class Converter extends JsonConverter<ApplicationStatusList> {
        @Override
        public JSONObject toJson(ApplicationStatusList application)
        {
            // Null maps to null, not to an empty JSON object.
            if (application == null) {
                return null;
            }

            JSONObject jsonobj = new JSONObject();

            // Both fields go through putRequired, name first, then status.
            putRequired(jsonobj, "name", application.name);
            putRequired(jsonobj, "status", application.status);

            return jsonobj;
        }

        @Override
        public ApplicationStatusList fromJson(JSONObject jsonobj)
        {
            // A null JSON object gives a null result, the same as toJson does for a null input.
            if (jsonobj == null) {
                return null;
            }

            // A new instance is filled for each call, so results from separate calls share no
            // state.
            ApplicationStatusList application = new ApplicationStatusList();

            application.name = JsonUtil.getString(jsonobj, "name");
            application.status = JsonUtil.getString(jsonobj, "status");

            return application;
        }
    }
}
