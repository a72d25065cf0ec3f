/*
 * Holds the fields of one recorded title as a plain mutable bean, filled through setters and read
 * through getters. A few getters substitute defaults: getSubtitle and getEpisodeTitle store ""
 * back in place of null, so after the first read those fields are no longer null. setRecordingCode
 * also derives recordingType from the code, and getProgramName derives and caches a genre name
 * from rating and contentType.
 */
package app.recording5;

import com.draratro.tvsideview.common.recording.db.RecContentInfo;

import app.genre.GenreInfoFactory;

public class RecordingInfo {

	public String title = null;

	public String episodeTitle = null;

	public String recordedPath = null;

	public int index = 0;

	public String genre = null;

	public String category = null;

	public int duration = 0;

	public int size = 0;

	public int startTime = 0;

	public String channelId;


	public String groupId = null;

	public String groupName = null;

	public String subGenre = null;

	public String metaId = null;

	public String programName = null;

	public String contentType = null;

	public int rating = 0;

	public String recordingCode = null;

	/**
	 * Starts as OTHER and changes only through setRecordingCode; there is no direct setter.
	 */
	public RecContentInfo.RecordingType recordingType = RecContentInfo.RecordingType.OTHER;

	public int priority = 0;

	public String subtitle = null;

	public String description = null;

	public boolean hd = false;

	public int resolution = 0;

	public boolean copyProtected = false;

	public boolean isNew = false;

	public String url = null;

	public String imagePath = null;

	public String videoCodec = null;

	public String station = null;

	public String extra = null;

	public String folderId;

	/**
	 * Replaces a null subtitle with "" and keeps it, so this getter never returns null, though
	 * setSubtitle(null) restores null until the next read.
	 */
	public String getSubtitle() {
		if (subtitle == null) {
			subtitle = "";
		}
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Same null-to-"" rule as getSubtitle.
	 */
	public String getEpisodeTitle() {
		if (episodeTitle == null) {
			episodeTitle = "";
		}
		return episodeTitle;
	}

	public String getDescription() {
		return description;
	}

	public boolean isHd() {
		return hd;
	}

	public boolean isCopyProtected() {
		return copyProtected;
	}

	public void setImagePath(String path) {
		imagePath = path;
	}

	public void setStartTime(int value) {
		startTime = value;
	}

	public void setDuration(int timeSec) {
		duration = timeSec;
	}

	public void setCategory(String s) {
		category = s;
	}

	public void setChannelId(String val) {
		channelId = val;
	}

	public void setSize(int val) {
		size = val;
	}

	public void setGenre(String s) {
		genre = s;
	}

	/**
	 * A null code is ignored, leaving both recordingCode and recordingType as they were.
	 */
	public void setRecordingCode(String code) {
		if (code == null) {
			return;
		}

		recordingCode = code;
		// "1100" maps to RANDOM_RECORDING and the nine listed 2xxx codes map to USER_RECORDING.
		// Any other code, such as "3000", is stored but leaves recordingType unchanged, so a type
		// set by an earlier call stays.
		if (code.equals("1100")) {
			recordingType = RecContentInfo.RecordingType.RANDOM_RECORDING;
		} else if (code.equals("2000") || code.equals("2100") || code.equals("2110") || code.equals("2190")
				|| code.equals("2120") || code.equals("2200") || code.equals("2220") || code.equals("2210")
				|| code.equals("2290")) {
			recordingType = RecContentInfo.RecordingType.USER_RECORDING;
		}
	}

	public void setIndex(int val) {
		index = val;
	}

	public void setSubGenre(String val) {
		subGenre = val;
	}

	public void setContentType(String val) {
		contentType = val;
	}

	public void setProgramName(String val) {
		programName = val;
	}

	public void setRating(int val) {
		rating = val;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setVideoCodec(String val) {
		videoCodec = val;
	}

	public void setGroupId(String val) {
		groupId = val;
	}

	public void setGroupName(String val) {
		groupName = val;
	}

	public void setStation(String val) {
		station = val;
	}

	public void setResolution(int val) {
		resolution = val;
	}

	public void setUrl(String val) {
		url = val;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setHd(boolean val) {
		hd = val;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public int getDuration() {
		return duration;
	}

	public void setFolderId(String id) {
		folderId = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCopyProtected(boolean copyprot) {
		copyProtected = copyprot;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setExtra(String val) {
		extra = val;
	}

	public int getSize() {
		return size;
	}

	public void setPriority(int p) {
		priority = p;
	}

	public String getGenre() {
		return genre;
	}

	public void setRecordedPath(String path) {
		recordedPath = path;
	}

	public String getRecordingCode() {
		return recordingCode;
	}

	public void setSubtitle(String val) {
		subtitle = val;
	}

	public int getIndex() {
		return index;
	}

	public void setTitle(String s) {
		title = s;
	}

	public String getSubGenre() {
		return subGenre;
	}

	public void setEpisodeTitle(String val) {
		episodeTitle = val;
	}

	public String getContentType() {
		return contentType;
	}

	public void setDescription(String val) {
		description = val;
	}

	/**
	 * Derived lazily. When programName is null it is built from the genre info for rating and
	 * contentType, or set to a fixed label when contentType is null. The result is cached, so
	 * later changes to rating or contentType have no effect until setProgramName(null) clears it.
	 */
	public String getProgramName() {
		if (programName == null) {
			if (contentType != null) {
				programName = GenreInfoFactory.buildGenreInfo(rating, contentType).bigGenreName;
			} else {
				programName = "ジャンルなし";
			}
		}
		return programName;
	}

	public int getRating() {
		return rating;
	}

	public boolean isNew() {
		return isNew;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getStation() {
		return station;
	}

	public int getResolution() {
		return resolution;
	}

	public String getUrl() {
		return url;
	}

	public String getMetaId() {
		return metaId;
	}

	public String getFolderId() {
		return folderId;
	}

	public String getExtra() {
		return extra;
	}

	public RecContentInfo.RecordingType getRecordingType() {
		return recordingType;
	}

	public int getPriority() {
		return priority;
	}

	public String getRecordedPath() {
		return recordedPath;
	}
}
