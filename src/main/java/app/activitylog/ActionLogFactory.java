/*
 * Builds partly filled ActionLogEntry objects from a broadcast type, a type code and a connected
 * device. createBroadcast stamps the current time. create parses a supplied start time that
 * carries a zone offset. Both methods put a local "yyyy-MM-dd'T'HH:mm:ss" timestamp into subtitle
 * and the whole-hour zone offset into count. They do not call begin or end, so the session fields
 * stay at their defaults until the scheduler runs.
 */
package app.activitylog;

import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class ActionLogFactory {

    public static final String TAG = "c";

    /**
     * Creates an entry stamped with the current time.
     *
     * @param broadcastType the broadcasting type
     * @param typeCode      decimal type code
     */
    public static ActionLogEntry createBroadcast(final BroadcastingTypeManager.BroadcastingType broadcastType, final String typeCode, DeviceRecord connectionDevice) {

        Date defaultDate = new Date();
        // Only its time zone is read below. A new SimpleDateFormat takes the JVM default zone, so
        // timeZone is that default.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        final DateFormat tmpFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        final TimeZone timeZone = dateFormat.getTimeZone();

        // connectionDevice must be non-null. Integer.parseInt accepts only decimal, so a null code
        // or one like "0x1A" throws NumberFormatException to the caller. Unlike getRawOffset,
        // getOffset includes daylight saving: a zone at +1 with DST in force gives 7200000 /
        // 3600000 = 2.
        final ActionLogEntry ret = new ActionLogEntry()
                .setDeviceId(connectionDevice.getModelName())
                .setBroadcastType(ActionLogUtil.toBroadcastType(broadcastType))
                .setTypeCode(Integer.parseInt(typeCode))
                .setSubtitle(tmpFormat.format(defaultDate))
                .setCount(timeZone.getOffset(defaultDate.getTime()) / (1000 * 60 * 60));
        ret.setChannelId("");

        ret.getChannelId();
        Objects.toString(ret.getBroadcastType());
        ret.getTypeCode();
        ret.getSubtitle();
        ret.getCount();

        return ret;
    }

    /**
     * Creates an entry from a start time with a zone offset; returns a partly filled entry or null if the time cannot be parsed.
     *
     * @param broadcastType broadcast type code
     * @param typeCode      type code, decoded with Integer.decode; may be null
     */
    public static ActionLogEntry create(final int broadcastType, final String startTime, final String typeCode, DeviceRecord connectionDevice, String note) {
        // Remains null when parsing fails, which is how callers detect a bad start time.
        ActionLogEntry ret = null;
        try {
            // The Z letter expects an RFC 822 offset such as "+0900". A colon form like "+09:00"
            // fails to parse, and create then returns null.
            final DateFormat offsetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            final DateFormat tmpFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            final Date time = offsetFormat.parse(startTime);
            final TimeZone timeZone = offsetFormat.getTimeZone();
            ret = new ActionLogEntry();

            // With no device, deviceId becomes "" and channelId stays null; with a device,
            // channelId is set to "".
            if( connectionDevice != null) {
                ret.setDeviceId(connectionDevice.getModelName());
                ret.setChannelId("");
            } else {
                ret.setDeviceId("");
            }

            ret.setBroadcastType(ActionLogUtil.broadcastTypeFromCode(broadcastType));
            // A null code leaves typeCode at 0. Integer.decode accepts "0x1A" (26), "010" (octal
            // 8) and signs. A malformed code throws NumberFormatException, which the
            // ParseException handler does not catch.
            if(typeCode != null) {
                ret.setTypeCode(Integer.decode(typeCode));
            }
            // Re-renders the parsed instant in the formatter's zone with no offset. A start of
            // 10:00+0900 read in a UTC zone therefore becomes 01:00:00.
            ret.setSubtitle(tmpFormat.format(time));
            ret.setCount(timeZone.getOffset(time.getTime()) / (1000 * 60 * 60));
            ret.setNote(note);

            ret.getChannelId();
            Objects.toString(ret.getBroadcastType());
            ret.getTypeCode();
            ret.getSubtitle();
            ret.getCount();
        } catch (ParseException e) {
            e.getMessage();
        }
        return ret;
    }

}
