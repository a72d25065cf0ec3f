package app.tv.core.features.nearby;

import android.content.Context;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The most-viewed program on air that the nearby notification shows: its title, its channel, and
 * the time it ends, when the notification is removed (triggerTime).
 */
public class MostViewedProgram {

    public final String title;

    public final String channelId;

    public final long startTime;

    public final long triggerTime;

    public MostViewedProgram(String title, String channelId, long startTime, long triggerTime) {
        this.title = title;
        this.channelId = channelId;
        this.startTime = startTime;
        this.triggerTime = triggerTime;
    }

    /**
     * Null for no program, or a program with no airing.
     */
    public static MostViewedProgram fromProgram(Program program) {
        Airing airing = program != null ? program.firstAiring() : null;
        if (airing == null) {
            return null;
        }
        String channelId = airing.channel() != null ? airing.channel().id() : null;
        return new MostViewedProgram(program.title(), channelId, airing.startTime(), airing.endTime());
    }

    /**
     * A program is shown while it is on air.
     */
    public boolean isValid(Context context) {
        return System.currentTimeMillis() < triggerTime;
    }

    public String toJson() {
        try {
            return new JSONObject()
                    .put("title", title)
                    .put("channelId", channelId)
                    .put("startTime", startTime)
                    .put("triggerTime", triggerTime)
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null for null or unreadable text.
     */
    public static MostViewedProgram fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            return new MostViewedProgram(o.optString("title", null), o.optString("channelId", null),
                    o.getLong("startTime"), o.getLong("triggerTime"));
        } catch (JSONException e) {
            return null;
        }
    }
}
