/*
 * Holds a zoom step number and its ratio string. A singleton mapper converts it to and from
 * JSONObject and returns null for null input.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class ZoomStep {
    public Integer step;
    public String ratio;

    public static class ZoomStepJson implements JsonSerializer2<ZoomStep> {

        public static final ZoomStepJson INSTANCE = new ZoomStepJson();

        @Override
        public ZoomStep fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            ZoomStep zoomStep = new ZoomStep();
            // Missing keys default to step 0 and ratio "1.0". The ratio stays a string and is
            // never parsed to a number.
            zoomStep.step = JsonUtils.optInt(json, "step", 0);
            zoomStep.ratio = JsonUtils.optString(json, "ratio", "1.0");
            return zoomStep;
        }

        @Override
        public JSONObject toJson(ZoomStep zoomStep) {
            if (zoomStep == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            // Writes both fields through the optional put forms.
            JsonUtils.putOptInt(json, "step", zoomStep.step);
            JsonUtils.putOptString(json, "ratio", zoomStep.ratio);
            return json;
        }
    }
}
