/*
 * Converts a response made of a single optional "status" string to and from a JSONObject.
 */
package ixrivan;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class StatusResponse
{
    public String status;

    public static class StatusResponseSerializer implements JsonSerializer2<StatusResponse>
    {
        /**
         * The serializer has no fields, so one shared instance is used.
         */
        public static final StatusResponseSerializer INSTANCE = new StatusResponseSerializer();

        @Override
        public StatusResponse fromJson(JSONObject root)
        {
            if (root == null) {
                return null;
            }

            StatusResponse response = new StatusResponse();

            // Read as optional, so a missing key leaves status null.
            response.status = JsonUtils.getOptionalString(root, "status");

            return response;
        }

        @Override
        public JSONObject toJson(StatusResponse response)
        {
            if (response == null) {
                return null;
            }

            JSONObject root = new JSONObject();

            JsonUtils.putOptionalString(root, "status", response.status);

            return root;
        }
    }
}
