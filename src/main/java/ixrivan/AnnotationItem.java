/*
 * Maps an object with one integer "annotation" value to and from a JSONObject.
 */
package ixrivan;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class AnnotationItem
{
    public Integer annotation;

    public static class AnnotationItemSerializer implements JsonSerializer2<AnnotationItem>
    {
        /**
         * The serializer keeps no state, so a single shared instance is enough.
         */
        public static final AnnotationItemSerializer INSTANCE = new AnnotationItemSerializer();

        @Override
        public AnnotationItem fromJson(JSONObject root)
        {
            if (root == null) {
                return null;
            }

            AnnotationItem annotationItem = new AnnotationItem();

            // 0 is passed as the fallback, so a missing key gives 0 rather than null.
            annotationItem.annotation = JsonUtils.getInteger(root, "annotation", 0);

            return annotationItem;
        }

        @Override
        public JSONObject toJson(AnnotationItem annotationItem)
        {
            if (annotationItem == null) {
                return null;
            }

            JSONObject root = new JSONObject();

            JsonUtils.putInteger(root, "annotation", annotationItem.annotation);

            return root;
        }
    }
}
