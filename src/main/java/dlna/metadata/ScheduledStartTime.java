package dlna.metadata;

import app.soap.XmlTags;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 予約の開始日時を表します。<br/>
 * YYYY-MM-DDTHH:MM:SS形式<br/>
 */
public class ScheduledStartTime {
	
	public final static String KEY = "scheduledStartDateTime";
	
	/**
	 * Z writes and reads an RFC 822 offset such as +0900. Formatting uses the JVM default time
	 * zone, not the locale.
	 */
	public final static String	DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * 読み込み時に順に試す書式
	 */
	public final static String[] DATE_PATTERNS = {
		DATE_PATTERN,
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
		"yyyy-MM-dd'T'HH:mm:ss"
	};
	
	public final static long MILLIS_PER_SECOND = 1000;
	public String	dateText = null;
	public Date 	date = null;
	public final Locale LOCALE = Locale.JAPAN;

	/**
	 * コンストラクタ
	 */
	public ScheduledStartTime() {
	}
	
	/**
	 * コンストラクタ
	 */
	public ScheduledStartTime(String dateText) {
		this.setDateText(dateText);
	}
	
	/**
	 * コンストラクタ
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 */
	public ScheduledStartTime(int year, int month, int day, int hour, int minute, int second) {
		this.setDateTime(year, month, day, hour, minute, second);
	}
	
	/**
	 * コンストラクタ
	 * @param e (EPOCH秒)
	 */
	public ScheduledStartTime(int e) {
		this.setEpochSeconds(e);
	}
	
	/**
	 * @return 文字列
	 */
	public String getFormattedDate() {
		return this.formatDate(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 文字列
	 */
	public String formatDate(boolean isDoubleQuoteAdded) {
		return XmlTags.element(ScheduledStartTime.KEY, null, this.dateText, isDoubleQuoteAdded);
	}
	
	
	
	/**
	 * 指定フィールドの値を返します。<br/>
	 * 日付が設定されていない場合は0を返します。
	 * @param date
	 * @param fieldId
	 * @return 0：日付なし、int：値
	 */
	public final int getCalendarField(Date date, int fieldId) {
		// 0 is also a real hour, minute or second, so check date for null to tell an unset date
		// apart.
		if (date == null) return 0;
		
		Calendar cal = Calendar.getInstance(this.LOCALE);
		cal.setTime(date);
		
		int value = cal.get(fieldId);
		// 月の場合は0ベースなので+1
		if (fieldId == Calendar.MONTH) {
			value++;
		}
		
		return value;
	}
	
	/**
	 * 日付文字列を取得します。<br/>
	 * 
	 * @return 日付文字列
	 */
	public String getDateText() {
		return this.dateText;
	}
	
	/**
	 * 日を取得します。<br/>
	 * 
	 * @return 日
	 */
	public int getDayOfMonth() {
		return getCalendarField(this.date, Calendar.DAY_OF_MONTH);
	}

	/**
	 * 時を取得します。<br/>
	 * 
	 * @return 時
	 */
	public int getHourOfDay() {
		return getCalendarField(this.date, Calendar.HOUR_OF_DAY);
	}

	/**
	 * 分を取得します。<br/>
	 * 
	 * @return 分
	 */
	public int getMinute() {
		return getCalendarField(this.date, Calendar.MINUTE);
	}

	/**
	 * @return 月
	 */
	public int getMonth() {
		return getCalendarField(this.date, Calendar.MONTH);
	}

	/**
	 * @return 秒
	 */
	public int getSecond() {
		return getCalendarField(this.date, Calendar.SECOND);
	}

	/**
	 * @return 年
	 */
	public int getYear() {
		return getCalendarField(this.date, Calendar.YEAR);
	}	

	/**
	 * YYYY-MM-DDTHH:MM:SS形式の予約時間文字列から日付を取得します。<br/>
	 * どの書式にも合わない場合はnullを返します。
	 * @param text (YYYY-MM-DDTHH:MM:SS形式)
	 * @return Dateオブジェクト
	 */
	public final Date parseDate(String text) {
		
		if (text == null) return null;
		
		// Only the error index is checked, so a pattern that matches a leading part counts as a
		// match and later text is ignored. The order of DATE_PATTERNS decides which pattern wins.
		for (String pattern : ScheduledStartTime.DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, this.LOCALE);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text, pos);
			if (pos.getErrorIndex() == -1) {
				return date;
			}
		}
		
		return null;
	}

	/**
	 * EPOCH(エポック)形式での秒数から日付を設定します。<br/>
	 * @param seconds
	 */
	public void setEpochSeconds(int seconds) {
		
		// MILLIS_PER_SECOND is long, so the product is computed in long. 2,000,000,000 s gives
		// 2,000,000,000,000 ms, which would not fit in an int.
		this.date = new Date(seconds * MILLIS_PER_SECOND);
		
		SimpleDateFormat format = new SimpleDateFormat(ScheduledStartTime.DATE_PATTERN, this.LOCALE);
		this.dateText = format.format(this.date);
	}

	/**
	 * 年月日時分秒から日付を設定します。<br/>
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 */
	public void setDateTime(int year, int month, int day, int hour, int minute, int second) {
		
		Calendar cal = Calendar.getInstance(this.LOCALE);
		// Calendar months are 0-based, so month 1 becomes 0. The calendar is lenient, so month 13
		// rolls over to January of the next year.
		cal.set(year, month - 1, day, hour, minute, second);
		this.date = cal.getTime();
		
		SimpleDateFormat format = new SimpleDateFormat(ScheduledStartTime.DATE_PATTERN, this.LOCALE);
		this.dateText = format.format(this.date);
	}

	/**
	 * YYYY-MM-DDTHH:MM:SS形式の予約時間文字列から日付を設定します。<br/>
	 * @param text
	 */
	public void setDateText(String text) {
		this.dateText = text;
		// The text is kept even if no pattern matches. date is then null and the field getters
		// return 0.
		this.date = parseDate(text);
	}
}
