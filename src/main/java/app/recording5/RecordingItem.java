/*
 * Describes one schedule entry whose timing, enabled, locked and duration values come either from
 * its own fields or from an attached RecordingSettings. When settings is non-null, getStartTime,
 * getEndTime, getDurations, isEnabled and isLocked read from it instead. setSettings also copies
 * the settings' channel id and quality into channelName and startPadding. Duration strings are
 * converted to 45 kHz tick counts.
 */
package app.recording5;

import com.draratro.tvsideview.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordingItem {
	/**
	 * Marks startPadding and endPadding as not yet set; the constructor starts both at this value.
	 */
	public static final int MISSING_VALUE = -1;
	public static final double TICKS_PER_SECOND = 45000.0;
	public static final String TAG = "h";

	public int startTime;
	public String title;
	public String description;
	public boolean enabled;
	public ArrayList<Integer> durations;
	public boolean locked;
	public String channelName;
	public int endTime;
	public int endPadding;
	public int startPadding;
	public RecordingSettings settings;

	public RecordingItem() {
		durations = new ArrayList<>();
		enabled = true;
		locked = false;
		endPadding = MISSING_VALUE;
		startPadding = MISSING_VALUE;
		settings = null;
	}

	public int getStartTime() {
		return settings != null ? settings.getPaddingBefore() : startTime;
	}

	public ArrayList<Integer> getDurations() {
		return settings != null ? settings.getExcluded() : durations;
	}

	public int getStartPadding() {
		return startPadding;
	}

	public String getDescription() {
		return StringUtil.toJapaneseDisplayText(description);
	}

	public String getTitle() {
		return StringUtil.toJapaneseDisplayText(title);
	}

	public String getChannelName() {
		return channelName;
	}

	public int getEndTime() {
		return settings != null ? settings.getPaddingAfter() : endTime;
	}

	public int getEndPadding() {
		return endPadding;
	}

	public boolean isEnabled() {
		return settings != null ? settings.isEnabled() : enabled;
	}

	public boolean isLocked() {
		return settings != null ? settings.isLocked() : locked;
	}

	public void setStartTime(int time) {
		startTime = time;
	}

	/**
	 * Stores a copy, so later changes to the caller's list do not show here. A null list stores
	 * null, which getDurations then returns when no settings are attached.
	 */
	public void setDurations(List<Integer> list) {
		if (list == null) {
			durations = null;
			return;
		}

		ArrayList<Integer> buffer = new ArrayList<>();
		buffer.addAll(list);
		durations = buffer;
	}

	public void setDurationsFromStrings(ArrayList<String> list) {
		if (list == null) {
			durations = null;
			return;
		}

		ArrayList<Integer> buffer = new ArrayList<>();
		for (String item : list) {
			// Each entry is seconds with an optional fraction, padded or cut to three digits.
			// "12.5" gives 12 s plus 500 ms, so 12500 ms or 562500 ticks; "7" gives 7000 ms or
			// 315000 ticks; "1.23456" counts as 1234 ms.
			String[] parts = item.split("\\.");
			try {
				if (parts.length == 2) {
					int seconds = Integer.parseInt(parts[0]);
					int milliseconds = Integer.parseInt((parts[1] + "00").substring(0, 3));
					buffer.add(toTicks(seconds * 1000 + milliseconds));
				} else {
					int seconds = Integer.parseInt(item);
					buffer.add(toTicks(seconds * 1000));
				}
			} catch (NumberFormatException ignored) {
			}
		}
		durations = buffer;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setStartPadding(int padding) {
		startPadding = padding;
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public void setTitle(String value) {
		title = value;
	}

	public void setChannelName(String name) {
		channelName = name;
	}

	public void setLocked(boolean value) {
		locked = value;
	}

	public void setEndTime(int time) {
		endTime = time;
	}

	/**
	 * Passing null detaches the settings but keeps the channelName and startPadding already copied
	 * from earlier settings.
	 */
	public void setSettings(RecordingSettings value) {
		settings = value;
		if (settings != null) {
			channelName = settings.getChannelId();
			startPadding = settings.getQuality();
		}
	}

	public void setEndPadding(int padding) {
		endPadding = padding;
	}

	// Converts milliseconds to ticks of a 45 kHz clock.
	public final int toTicks(double millis) {
		// For example, 1500 ms gives 1.5 × 45000 = 67500. The cast truncates toward zero and
		// clamps results beyond int range.
		return (int) (millis / 1000.0 * 45000.0);
	}
}
