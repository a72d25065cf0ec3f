/*
 * Builds display text for DLNA content-directory rows read from an Android Cursor. getColumnValue
 * is the shared column reader, and getDescription uses the row's class prefix to choose the
 * artist, the date text, or the date plus duration text. Dates go through DateTimeHelper and fall
 * back to a dashed placeholder in the device's date order when they are empty or unformattable.
 * Durations are cut from an H:MM:SS string down to a bracketed clock.
 */
package app.dlna.support;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.common.util.StringUtil;

import java.util.Locale;

public class CdsCursorUtil
{
public static final String LOG_PREFIX = "[CdsCursorUtil] ";

public static final String HOURS_MINUTES_SECONDS_FORMAT = "(%d:%02d:%02d)";

public static final String MINUTES_SECONDS_FORMAT = "(%d:%02d)";

/**
 * Joins the parts with "/" in the order the system date format uses; for example, the order d,M,y
 * gives day/month/year. Any order character other than y, M or d returns an empty buffer rather
 * than a partial date.
 */
public static StringBuffer buildDateFormat(final Context context, final String year, final String month, final String day)
	{
		final char[] dateOrder = DateFormat.getDateFormatOrder(context);
		final StringBuffer result = new StringBuffer();
		for (int i = 0; i < dateOrder.length; i++)
		{
			if (i != 0)
			{
				result.append("/");
			}

			final char currentOrder = dateOrder[i];
			if (currentOrder == 'y')
			{
				result.append(year);
			}
			else if (currentOrder == 'M')
			{
				result.append(month);
			}
			else if (currentOrder == 'd')
			{
				result.append(day);
			}
			else
			{
				return new StringBuffer("");
			}
		}
		return result;
	}

public static StringBuffer buildDefaultDateFormat(final Context context)
	{
		// For example, with order y,M,d this gives ----/--/--.
		return buildDateFormat(context, "----", "--", "--");
	}

public static String getDateText(final Context context, final Cursor cursor)
	{
		// Without a context this returns an empty string, whereas formatDate on its own falls back
		// to the placeholder.
		if (context == null)
		{
			return "";
		}

		final String date = getColumnValue(cursor, DlnaCdsStore.DATE);
		return formatDate(context, date);
	}

public static String formatDate(final Context context, final String date)
	{
		if (TextUtils.isEmpty(date))
		{
			return buildDefaultDateFormat(context).toString();
		}

		final DateTimeHelper helper = new DateTimeHelper(context, date);
		// 日付の取得
		final String formatedDate = helper.formatDateTime(true);
		// An empty formatted date also falls back to the placeholder.
		if (TextUtils.isEmpty(formatedDate))
		{
			return buildDefaultDateFormat(context).toString();
		}

		// 時間の取得
		if (helper.getHasTime())
		{
			// A time is appended only when the helper reports one and it formats to a non-empty
			// string; otherwise the date is returned alone.
			final String time = helper.formatDate(true);
			if (!TextUtils.isEmpty(time))
			{
				return formatedDate + " " + time;
			}
		}

		return formatedDate;
	}

public static String getDurationText(final Cursor cursor)
	{
		final String duration = getColumnValue(cursor, DlnaCdsStore.DURATION);
		return formatDuration(duration);
	}

/**
 * Drops any fraction after the first '.' and then needs exactly three ':' parts. For example,
 * "1:02:03.500" becomes "(1:02:03)" and "0:04:05" becomes "(4:05)". Any other part count, or a
 * non-numeric part, gives an empty string.
 */
public static String formatDuration(final String duration)
	{
		if (TextUtils.isEmpty(duration))
		{
			return "";
		}
		String durationRmvSec = duration;
		final int idx = durationRmvSec.indexOf(".");
		if (idx != -1)
		{
			durationRmvSec = durationRmvSec.substring(0, idx);
		}
		final String[] hms = durationRmvSec.split(":");
		if (hms.length != 3)
		{
			return "";
		}
		try
		{
			final int hour = Integer.valueOf(hms[0]);
			final int minute = Integer.valueOf(hms[1]);
			final int second = Integer.valueOf(hms[2]);
			if (hour > 0)
			{
				return String.format(Locale.US, HOURS_MINUTES_SECONDS_FORMAT, hour, minute, second);
			}
			else
			{
				return String.format(Locale.US, MINUTES_SECONDS_FORMAT, minute, second);
			}
		}
		catch (final NumberFormatException e)
		{
			return "";
		}
	}

public static String getDateAndDurationText(final Context context, final Cursor cursor)
	{
		final StringBuffer buf = new StringBuffer(getDateText(context, cursor));

		final String duration = getDurationText(cursor);
		if (!TextUtils.isEmpty(duration))
		{
			buf.append(" ");
			buf.append(duration);
		}
		return buf.toString();
	}

public static String getColumnValue(final Cursor cursor, final String column)
	{
		// Returns null for a null or empty cursor or an unknown column. It reads the cursor's
		// current row, so the caller must position the cursor first.
		if (cursor == null || cursor.getCount() <= 0)
		{
			return null;
		}
		final int index = cursor.getColumnIndex(column);
		if (index < 0)
		{
			return null;
		}
		return cursor.getString(index);
	}

/**
 * コンテンツの種類に基づくディスクリプションを取得します。
 * 
 * @return ディスクリプション
 */
public static String getDescription(final Context context, final Cursor cursor)
	{
		final String clazz = CdsCursorUtil.getColumnValue(cursor, DlnaCdsStore.CLASS);
		if (clazz == null)
		{
			return null;
		}
		// Matching is by prefix, so any class string that starts with the audio, image or video
		// item constant takes that branch; every other class gives null.
		if (clazz.startsWith(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM))
		{
			// 音楽：アーティスト
			return CdsCursorUtil.getColumnValue(cursor, DlnaCdsStore.ARTIST);
		}
		else if (clazz.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM))
		{
			return CdsCursorUtil.getDateText(context, cursor);
		}
		else if (clazz.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM))
		{
			return CdsCursorUtil.getDateAndDurationText(context, cursor);
		}
		return null;
	}

public static String getTitle(final Cursor cursor)
	{
		// A missing title reaches toJapaneseDisplayText as null.
		return StringUtil.toJapaneseDisplayText(CdsCursorUtil.getColumnValue(cursor, DlnaCdsStore.TITLE));
	}

}
