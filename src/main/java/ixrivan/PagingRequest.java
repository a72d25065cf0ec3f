/*
 * Converts a paging window, a start index and an item count, to and from JSON, using short wire
 * keys that differ from the field names.
 */
package ixrivan;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class PagingRequest
{
    public Integer startIndex;
    public Integer count;

    public static class PagingRequestSerializer implements JsonSerializer2<PagingRequest>
    {
        public static final PagingRequestSerializer INSTANCE = new PagingRequestSerializer();

        @Override
        public PagingRequest fromJson(JSONObject root)
        {
            if (root == null) {
                return null;
            }

            PagingRequest pagingRequest = new PagingRequest();

            // The wire keys are "stIdx" and "cnt". Fallbacks are 0 for the start and 100 for the
            // count, so an empty object reads as start 0 with count 100.
            pagingRequest.startIndex      = JsonUtils.getInteger(root, "stIdx", 0);

            pagingRequest.count           = JsonUtils.getInteger(root, "cnt", 100);

            return pagingRequest;
        }

        @Override
        public JSONObject toJson(PagingRequest pagingRequest)
        {
            if (pagingRequest == null) {
                return null;
            }

            JSONObject root = new JSONObject();

            // toJson writes the same short keys, so a request written here reads back with the
            // same values.
            JsonUtils.putInteger(root, "stIdx", pagingRequest.startIndex);

            JsonUtils.putInteger(root, "cnt", pagingRequest.count);

            return root;
        }
    }
}
