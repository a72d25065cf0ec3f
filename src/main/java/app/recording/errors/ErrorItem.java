/*
 * Wraps a RecordingItem for the error list and formats its date, time range and channel into
 * display strings. The start date is parsed from the item's title field with a static formatter
 * shared by every ErrorItem. parseDate locks that formatter while parsing, and resetDateFormat
 * replaces it.
 */
package app.recording.errors;

import app.recording.RecordingItem;

import android.content.Context;

import com.draratro.tvsideview.common.util.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorItem
{
    /**
     * Shared across threads but not thread-safe by itself, so each parse synchronizes on the
     * instance.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public final RecordingItem item;

    public ErrorItem(RecordingItem item)
    {
        this.item = item;
    }

    public static void resetDateFormat()
    {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    public String formatTitle(Context context)
    {
        DateTimeHelper helper = new DateTimeHelper(context, parseDate());
        return helper.formatWithWeekday(true) + " " + helper.formatRange(true, item.getDuration()) + " " + item.getChannelName();
    }

    public String getTitle()
    {
        return item.getId();
    }

    public String formatSubtitle(Context context)
    {
        DateTimeHelper helper = new DateTimeHelper(context, parseDate());
        return helper.getDisplayText() + " " + helper.formatRange(true, item.getDuration());
    }

    public String getDeviceName()
    {
        return item.getChannelName();
    }

    public Date parseDate()
    {
        try
        {
            // Read into a local first, so a concurrent resetDateFormat cannot swap the object
            // between locking and parsing.
            SimpleDateFormat format = dateFormat;
            synchronized (format)
            {
                return format.parse(item.getTitle());
            }
        } catch (ParseException e)
        {
            // Unparseable text yields null rather than an exception.
            return null;
        }
    }

    public String getSeriesId()
    {
        return item.getOriginalTitle();
    }

    public String getStatus()
    {
        return item.getUuid();
    }
}
