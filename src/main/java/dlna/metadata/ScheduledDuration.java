/*
 * Holds a scheduled recording duration as an int and renders it in decimal through XmlTags.element
 * under the key scheduledDuration.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * 予約の録画時間を表します。<br/>
 */
public class ScheduledDuration {

	public final static String KEY = "scheduledDuration";
	
	/**
	 * Starts at 0; this class only stores and prints the number, so 3600 is passed on as the text
	 * 3600.
	 */
	public int	duration = 0;
	
	/**
	 * コンストラクタ
	 */
	public ScheduledDuration() {
	}
	
	/**
	 * コンストラクタ
	 * @param time
	 */
	public ScheduledDuration(int time) {
		this.setDuration(time);
	}
	
	/**
	 * @return 書式化した録画時間
	 */
	public String getFormattedDuration() {
		return this.formatDuration(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化した録画時間
	 */
	public String formatDuration(boolean isDoubleQuoteAdded) {
		return XmlTags.element(ScheduledDuration.KEY, null, String.valueOf(this.duration), isDoubleQuoteAdded);
	}
	
	/**
	 * @return 録画時間
	 */
	public int getDuration() {
		return duration;
	}
	
	/**
	 * @param time
	 */
	public void setDuration(int time) {
		this.duration = time;
	}
}
