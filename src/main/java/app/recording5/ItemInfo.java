package app.recording5;

/**
 * Playback status of a recorder, as read by GetPlayStatus: power status, play state, the item
 * (title id) being played, its chapter number and position. Fields stay as parsed; the position
 * and chapter number are 0 when the recorder sent none.
 */
public class ItemInfo {

	private final String powerStatus;
	private final String playStatus;
	private final String item;
	private final int chapterNumber;
	private final int position;

	public ItemInfo(String powerStatus, String playStatus, String item, int chapterNumber, int position) {
		this.powerStatus = powerStatus;
		this.playStatus = playStatus;
		this.item = item;
		this.chapterNumber = chapterNumber;
		this.position = position;
	}

	public String getPowerStatus() {
		return powerStatus;
	}

	public String getPowerState() {
		return powerStatus;
	}

	/**
	 * The play state, e.g. "Playing", "Paused", "Stopped" or "NoMediaPresented".
	 */
	public String getState() {
		return playStatus;
	}

	/**
	 * The id of the item being played; null when nothing plays.
	 */
	public String getContentId() {
		return item;
	}

	public String getPlayingTitleId() {
		return item;
	}

	public String getChannelId() {
		return item;
	}

	public String getDetail() {
		return item;
	}

	public int getChapterNumber() {
		return chapterNumber;
	}

	public int getPosition() {
		return position;
	}
}
