/*
 * Looks up a program among the facade's non-omakase reservations by channel, start time and
 * duration. The list is fetched once in the constructor and is only refreshed when loadPrograms is
 * called again.
 */
package app.recording.core;

import android.content.Context;

import app.recording.RecordingItem;
import com.draratro.tvsideview.common.util.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public class ProgramFinder {

    public List<RecordingItem> programs;
    public final Context       context;
    /**
     * SimpleDateFormat is not thread-safe and this instance is static, so parseTime locks on it
     * around each parse.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public ProgramFinder(Context ctx) {
        context = ctx;
        loadPrograms();
    }

    public static long parseTime(String title) {
        try {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(title).getTime();
            }
        } catch (ParseException exception) {
            // An unparsable title yields 0, so such a program can only match a startTime of 0.
            return 0;
        }
    }

    public RecordingItem findProgram(String channel, long startTime, long duration) {
        if (channel == null) {
            return null;
        }
        RecordingItem program;
        for (Iterator iterator = programs.iterator(); iterator.hasNext(); ) {
            program = (RecordingItem) iterator.next();
            if (!program.matchesUri(channel)) {
                continue;
            }
            long t = parseTime(program.getTitle());
            // Start times must be equal to the millisecond, and the stored duration is scaled by
            // 1000 to compare with the caller's ms value, so 1800 matches 1800000.
            if (startTime == t && duration == program.getDuration() * 1000) {
                return program;
            }
        }
        return null;
    }


    public RecordingItem findProgramByChannel(String channelId, String date, int duration) {
        DateTimeHelper helper   = new DateTimeHelper(context, date);
        long           time     = helper.getTimeMillis();
        // The multiplication is done in int before widening to long, so a duration above 2147483
        // wraps; 1800 becomes 1800000.
        long           duration2 = duration * 1000;
        return findProgram(channelId, time, duration2);

    }

    public boolean hasProgram(String channel, long startTime, long duration) {
        return findProgram(channel, startTime, duration) != null;
    }

    public boolean hasProgramByChannel(String channelId, String date, int duration) {
        DateTimeHelper helper = new DateTimeHelper(context, date);
        long time = helper.getTimeMillis();
        long duration2 = duration * 1000;
        return this.hasProgram(channelId, time, duration2);
    }

    /**
     * Replaces the cached list with the facade's current non-omakase reservations; the list is not
     * re-read on its own.
     */
    public void loadPrograms() {
        programs = ((com.draratro.tvsideview.common.TvSideViewApplication) context.getApplicationContext()).getFeatureManager().getAllChannels();
    }
}
