/*
 * Holds the data for one playback session's action log, filled in three stages: chained setters
 * add device, broadcast and time details, begin() stamps the start, and end() stamps the finish.
 * The setters return the same entry, so a caller can build it in one expression. begin() records
 * the start mode, title, resolution, start time and hour offset. end() records the end mode, end
 * time and a formatted time string. ActionLogTask later reads these values back through the
 * getters to build the operations and the record it reports.
 */
package app.activitylog;

import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ActionLogEntry {
    /**
     * Pattern has no zone or fraction, so timestamps are local wall-clock times in the default
     * zone. SimpleDateFormat keeps mutable state, so calls to formatNow on one entry from several
     * threads must not overlap.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    public ActionLogUtil.BroadcastType type;
    public String deviceId;
    public String title;
    public String startTime;
    public String channelId;
    public String description;
    public String endTime;
    public String subtitle;
    public String note ;
    public int typeCode;
    public int startHour;
    public int endHour;
    public int timeZoneOffset;
    public int count;
    public ResolutionType resolution;

    /**
     * Formats the current moment with dateFormat. The start and end times therefore share one
     * format and zone.
     */
    public final String formatNow() {
        final Date currentTime = new Date();
        return dateFormat.format(currentTime);
    }

    /**
     * Maps each known resolution to its log label; res_mp4 maps to "ComfortableView" rather than a
     * pixel label. A null resolution or any constant not listed returns an empty string, never
     * null.
     */
    public String getResolutionName() {
        if (resolution == null) {
            return "";
        }
        switch (resolution) {
            case res_180p: return "180p";
            case res_360p: return "360p";
            case res_480p: return "480p";
            case res_480p_high: return "480p_high";
            case res_480p_low: return "480p_low";
            case res_720p: return "720p";
            case res_1080i_avc: return "1080i_avc";
            case res_1080i_mpeg2: return "1080i_mpeg2";
            case res_mp4: return "ComfortableView";
            default: return "";
        }
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    /**
     * Call before end(). Later calls overwrite the start fields, and buildOperations reads
     * startHour as a type code.
     */
    public void begin(int playbackMode,
                      ResolutionType res,
                      String title) {
        startHour = playbackMode;
        this.title = title;
        // Start time of this session
        startTime = formatNow();
        // Timezone offset in hours
        final TimeZone timeZone = TimeZone.getDefault();
        // Integer division truncates toward zero and ignores daylight saving: a raw offset of
        // +5:30 is 19800000 ms, which gives 5, and -3:30 gives -3.
        timeZoneOffset = timeZone.getRawOffset() / (1000 * 60 * 60);
        // Save the playback resolution
        resolution = res;
    }

    /**
     * Only the end fields change, so the start values from begin() survive. The time string lands
     * in description, which buildOperations uses as the end operation's title.
     */
    public void end(int playbackMode,
                    String time) {
        endHour = playbackMode;
        // End time of this session
        endTime = formatNow();
        description = time;
    }

    public ActionLogUtil.BroadcastType getBroadcastType() {
        return type;
    }

    /**
     * Each chainable setter returns this. setNote returns void and must be called on its own.
     */
    public ActionLogEntry setBroadcastType(ActionLogUtil.BroadcastType type) {
        this.type = type;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ActionLogEntry setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public ActionLogEntry setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public ActionLogEntry setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public ActionLogEntry setCount(int count) {
        this.count = count;
        return this;
    }

    public ActionLogEntry setTypeCode(int type) {
        typeCode = type;
        return this;
    }

    public void setNote(String note) {
        this.note = note ;
    }

    public String getNote() {
        return note ;
    }
}
