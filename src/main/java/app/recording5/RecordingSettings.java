/*
 * Plain holder for the values a RecordingItem reads instead of its own fields once these settings
 * are attached: paddings, excluded list, enabled, locked, quality and channel id.
 */
package app.recording5;

import java.util.ArrayList;
import java.util.List;

public class RecordingSettings {
	public static final String TAG = "g";

	public int paddingBefore;
	/**
	 * Starts empty rather than null, but setExcluded(null) makes it null, and
	 * RecordingItem.getDurations passes that null on.
	 */
	public ArrayList<Integer> excluded = new ArrayList<>();
	public boolean enabled = true;
	public int quality;
	public String channelId;
	public boolean locked = false;
	public int paddingAfter;

	public int getPaddingBefore() {
		return paddingBefore;
	}

	public ArrayList<Integer> getExcluded() {
		return excluded;
	}

	public int getQuality() {
		return quality;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getPaddingAfter() {
		return paddingAfter;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setPaddingBefore(int padding) {
		paddingBefore = padding;
	}

	/**
	 * Copies the list so later changes by the caller do not alter these settings.
	 */
	public void setExcluded(List<Integer> list) {
		if (list == null) {
			excluded = null;
			return;
		}

		ArrayList<Integer> buffer = new ArrayList<>();
		buffer.addAll(list);
		excluded = buffer;
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	public void setQuality(int value) {
		quality = value;
	}

	public void setChannelId(String id) {
		channelId = id;
	}

	public void setLocked(boolean lock) {
		locked = lock;
	}

	public void setPaddingAfter(int value) {
		paddingAfter = value;
	}
}
