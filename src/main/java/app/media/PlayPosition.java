/*
 * Holds a playback position as whole seconds, milliseconds and a pts string. A singleton mapper
 * converts it to and from JSONObject and returns null for null input.
 */
package app.media;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;

public class PlayPosition {

    /**
     * Boxed Integer fields: fromJson always sets both, but instances built directly can leave them
     * null.
     */
    public Integer positionSec;
    public Integer positionMsec;
    public String pts;

    public static class PlayPositionJson implements JsonSerializer2<PlayPosition> {

        public static final PlayPositionJson INSTANCE = new PlayPositionJson();

        @Override
        public PlayPosition fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            PlayPosition position = new PlayPosition();
            // Missing keys give 0 for both numbers and null for pts. An empty JSON object
            // therefore reads as position 0 with no pts.
            position.positionSec = JsonUtils.optInt(json, "positionSec", 0);
            position.positionMsec = JsonUtils.optInt(json, "positionMsec", 0);
            position.pts = JsonUtils.optString(json, "pts", null);
            return position;
        }

        @Override
        public JSONObject toJson(PlayPosition position) {
            if (position == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            JsonUtils.putOptInt(json, "positionSec", position.positionSec);
            JsonUtils.putOptInt(json, "positionMsec", position.positionMsec);
            JsonUtils.putOptString(json, "pts", position.pts);
            return json;
        }
    }

}
