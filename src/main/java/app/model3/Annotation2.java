/*
 * Holds a single integer annotation and converts it to and from a JSON object through one shared,
 * stateless adapter instance. Both directions return null when given null.
 */
package app.model3;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class Annotation2 {
    public Integer annotation;

    /**
     * On read, 0 is passed as the fallback for the "annotation" key. On write, the value goes back
     * under that same key, so the field name and the JSON name are the same.
     */
    public static class AnnotationJsonAdapter implements JsonSerializer2<Annotation2> {

        public static final AnnotationJsonAdapter INSTANCE = new AnnotationJsonAdapter();

        @Override
        public Annotation2 fromJson(JSONObject json) {
            if (json == null) return null;
            Annotation2 entity = new Annotation2();
            entity.annotation = JsonUtils.getIntOrDefault(json, "annotation", 0);
            return entity;
        }

        @Override
        public JSONObject toJson(Annotation2 entity) {
            if (entity == null) return null;
            JSONObject json = new JSONObject();
            JsonUtils.putInteger(json, "annotation", entity.annotation);
            return json;
        }
    }
}
