/*
 * Describes one media entry and converts it to and from a JSONObject. The entry holds its uri,
 * source, titles, playback state, program and broadcast data, file and storage details, and lists
 * of audio, subtitle, rating, genre, video, group and playlist records. fromJson reads each key
 * with a default, passes nested objects to the matching singleton mapper and turns nested JSON
 * arrays into typed Java arrays. toJson writes the same keys back through the put helpers. A key
 * added or renamed in one method must be changed in the other.
 */
package app.media;

import java.util.List;

import org.json.JSONObject;

import json.JsonSerializer2;
import json.JsonUtils;
import app.media.AudioInfo.AudioInfoJson;
import app.media.ContentRating.ContentRatingJson;
import app.media.DabLabels.DabLabelsJsonMapper;
import app.media.DataInfo.DataInfoJsonMapper;
import app.media.Description.DescriptionJsonMapper;
import app.media.DisplaySettings.DisplaySettingsJson;
import app.media.DubbingInfo.DubbingInfoJsonMapper;
import app.media.Duration.DurationJsonMapper;
import app.media.FrequencyInfo.FrequencyInfoJson;
import app.media.GenreInfo.GenreInfoJson;
import app.media.GroupInfo.GroupInfoJsonMapper;
import app.media.PlayPosition.PlayPositionJson;
import app.media.RecordingState.RecordingStateJson;
import app.media.ResourceRef.ResourceRefJson;
import app.media.ServiceInfo.ServiceInfoJson;
import app.media.SubtitleInfo.SubtitleInfoJson;
import app.media.SupplementInfo.SupplementInfoJson;
import app.media.Thumbnails.ThumbnailsJsonMapper;
import app.media.VideoInfo.VideoInfoJson;
import app.media.ZoomStep.ZoomStepJson;

/**
 * A plain data holder whose only behaviour is the JSON mapping below. Flags such as isPlayable,
 * is4k and hasResume are kept as strings, exactly as they are read.
 */
public class MediaItem {
	public String uri;
	public String source;
	public String sourceLabel;
	public String title;
	public Integer index;
	public String output;
	public SupplementInfo stateInfo;
	public Integer globalPlaybackCount;
	public DubbingInfo dubbingInfo;
	public PlayPosition position;
	public Duration duration;
	public ZoomStep playSpeed;
	public String repeatType;
	public String dispNum;
	public String originalDispNum;
	public String tripletStr;
	public Integer programNumber;
	public String programTitle;
	public String programMediaType;
	public String programServiceType;
	public Integer directRemoteNum;
	public DisplaySettings visibility;
	public String startDateTime;
	public String mediaType;
	public ServiceInfo bivlInfo;
	public Integer chapterIndex;
	public Integer chapterCount;
	public String channelName;
	public Integer fileSizeByte;
	public String isProtected;
	public String isAutoDelete;
	public String isAlreadyPlayed;
	public String isNew;
	public String productId;
	public String contentType;
	public String storageUri;
	/**
	 * These array fields stay null when the JSON has no matching array, because the conversion
	 * blocks in fromJson pass a null list through as null.
	 */
	public AudioInfo[] audioInfo;
	public SubtitleInfo[] subtitleInfo;
	public ContentRating[] parentalInfo;
	public DabLabels dabInfo;
	public Integer sizeMb;
	public String createdTime;
	public Boolean userContentFlag;
	public Thumbnails content;
	public String folderNo;
	public String fileNo;
	public Integer totalCount;
	public String artist;
	public String[] genre;
	public GenreInfo[] broadcastGenreInfo;
	public String albumName;
	public String contentKind;
	public String isPlayable;
	public String isBrowsable;
	public String[] remotePlayType;
	public String playlistName;
	public String podcastName;
	public FrequencyInfo broadcastFreq;
	public String service;
	public String parentUri;
	public Integer parentIndex;
	public VideoInfo[] videoInfo;
	public GroupInfo[] groupInfo;
	public String isPlaylist;
	public ResourceRef[] playlistInfo;
	public RecordingState recordingInfo;
	public String is3d;
	public String is4k;
	public String applicationName;
	public String isSoundPhoto;
	public Description description;
	public String hasResume;
	public String eventId;
	public DataInfo dataInfo;
	public String syncContentPriority;
	public Integer clipCount;

	/**
	 * Shared through INSTANCE and holding no fields, so one mapper serves every call. For the
	 * sub-types declared in this package it delegates to DubbingInfo, Duration, DabLabels,
	 * Thumbnails, GroupInfo, Description and DataInfo mappers.
	 */
	public static class MediaItemJsonMapper implements JsonSerializer2<MediaItem> {
		public static final MediaItemJsonMapper INSTANCE = new MediaItemJsonMapper();
		@Override
		public MediaItem fromJson(JSONObject j) {
			if (j == null) return null;
			MediaItem v = new MediaItem();
			// uri is the one key read through requireString with no default, and toJson pairs it
			// with putRequiredString. Every other key here is read with a default.
			v.uri = JsonUtils.requireString(j, "uri");
			// Defaults vary by field. Some strings fall back to an empty string and others to
			// null, so a check for a missing value must allow for both.
			v.source = JsonUtils.getString(j, "source", "");
			v.sourceLabel = JsonUtils.getString(j, "sourceLabel", null);
			v.title = JsonUtils.getString(j, "title", null);
			// index, chapterIndex and parentIndex default to 0. Counts and sizes such as
			// globalPlaybackCount, chapterCount, fileSizeByte, sizeMB and clipCount default to -1,
			// which keeps a missing count distinct from a zero one.
			v.index = JsonUtils.getInt(j, "index", 0);
			v.output = JsonUtils.getString(j, "output", "");
			// Each nested object is fetched with a null default and passed to its mapper. For the
			// mappers declared in this package, such as DubbingInfo just below, an absent key
			// leaves the field null.
			v.stateInfo = SupplementInfoJson.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "stateInfo", null));
			v.globalPlaybackCount = JsonUtils.getInt(j, "globalPlaybackCount", -1);
			v.dubbingInfo = DubbingInfoJsonMapper.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "dubbingInfo", null));
			v.position = PlayPositionJson.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "position", null));
			v.duration = DurationJsonMapper.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "duration", null));
			v.playSpeed = ZoomStepJson.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "playSpeed", null));
			// repeatType defaults to the text off. Apart from isAlreadyPlayed, it is the only
			// string here whose default is neither empty nor null.
			v.repeatType = JsonUtils.getString(j, "repeatType", "off");
			v.dispNum = JsonUtils.getString(j, "dispNum", "");
			v.originalDispNum = JsonUtils.getString(j, "originalDispNum", "");
			v.tripletStr = JsonUtils.getString(j, "tripletStr", "");
			// The key programNum differs from the field name programNumber. The same holds for
			// productID, sizeMB, is3D and is4K, so match the two methods by key, not by field.
			v.programNumber = JsonUtils.getInt(j, "programNum", -1);
			v.programTitle = JsonUtils.getString(j, "programTitle", "");
			v.programMediaType = JsonUtils.getString(j, "programMediaType", "");
			v.programServiceType = JsonUtils.getString(j, "programServiceType", null);
			v.directRemoteNum = JsonUtils.getInt(j, "directRemoteNum", -1);
			v.visibility = DisplaySettingsJson.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "visibility", null));
			v.startDateTime = JsonUtils.getString(j, "startDateTime", "");
			v.mediaType = JsonUtils.getString(j, "mediaType", "");
			v.bivlInfo = ServiceInfoJson.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "bivlInfo", null));
			v.chapterIndex = JsonUtils.getInt(j, "chapterIndex", 0);
			v.chapterCount = JsonUtils.getInt(j, "chapterCount", -1);
			v.channelName = JsonUtils.getString(j, "channelName", null);
			v.fileSizeByte = JsonUtils.getInt(j, "fileSizeByte", -1);
			v.isProtected = JsonUtils.getString(j, "isProtected", "");
			v.isAutoDelete = JsonUtils.getString(j, "isAutoDelete", null);
			// isAlreadyPlayed defaults to the string false, not a Boolean, so tests on it must
			// compare text.
			v.isAlreadyPlayed = JsonUtils.getString(j, "isAlreadyPlayed", "false");
			v.isNew = JsonUtils.getString(j, "isNew", null);
			v.productId = JsonUtils.getString(j, "productID", "");
			v.contentType = JsonUtils.getString(j, "contentType", "");
			v.storageUri = JsonUtils.getString(j, "storageUri", "");
			{
				// Each array is parsed in its own block: the raw JSONArray goes through parseList
				// with the element mapper. A null list becomes a null array, and a list of three
				// entries becomes a three-element array sized from _l.size().
				List<AudioInfo> _l = JsonUtils.parseList(JsonUtils.getJsonArray(j, "audioInfo", null), AudioInfoJson.INSTANCE);
				v.audioInfo = _l == null ? null : _l.toArray(new AudioInfo[_l.size()]);
			}
			{
				List<SubtitleInfo> _l = JsonUtils.parseList(JsonUtils.getJsonArray(j, "subtitleInfo", null), SubtitleInfoJson.INSTANCE);
				v.subtitleInfo = _l == null ? null : _l.toArray(new SubtitleInfo[_l.size()]);
			}
			{
				List<ContentRating> _l = JsonUtils.parseList(JsonUtils.getJsonArray(j, "parentalInfo", null), ContentRatingJson.INSTANCE);
				v.parentalInfo = _l == null ? null : _l.toArray(new ContentRating[_l.size()]);
			}
			v.dabInfo = DabLabelsJsonMapper.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "dabInfo", null));
			// Read from the key sizeMB into the field sizeMb, with -1 as the default.
			v.sizeMb = JsonUtils.getInt(j, "sizeMB", -1);
			v.createdTime = JsonUtils.getString(j, "createdTime", "");
			// userContentFlag is the only Boolean field, and false is passed as its default.
			v.userContentFlag = JsonUtils.getBoolean(j, "userContentFlag", false);
			v.content = ThumbnailsJsonMapper.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "content", null));
			v.folderNo = JsonUtils.getString(j, "folderNo", "");
			v.fileNo = JsonUtils.getString(j, "fileNo", "");
			v.totalCount = JsonUtils.getInt(j, "totalCount", -1);
			v.artist = JsonUtils.getString(j, "artist", null);
			// genre and remotePlayType are plain string arrays read directly. broadcastGenreInfo
			// below is instead a list of objects parsed element by element.
			v.genre = JsonUtils.getStringArray(j, "genre", null);
			{
				List<GenreInfo> _l = JsonUtils.parseList(JsonUtils.getJsonArray(j, "broadcastGenreInfo", null), GenreInfoJson.INSTANCE);
				v.broadcastGenreInfo = _l == null ? null : _l.toArray(new GenreInfo[_l.size()]);
			}
			v.albumName = JsonUtils.getString(j, "albumName", null);
			v.contentKind = JsonUtils.getString(j, "contentKind", "");
			v.isPlayable = JsonUtils.getString(j, "isPlayable", "");
			v.isBrowsable = JsonUtils.getString(j, "isBrowsable", "");
			v.remotePlayType = JsonUtils.getStringArray(j, "remotePlayType", null);
			v.playlistName = JsonUtils.getString(j, "playlistName", null);
			v.podcastName = JsonUtils.getString(j, "podcastName", null);
			v.broadcastFreq = FrequencyInfoJson.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "broadcastFreq", null));
			v.service = JsonUtils.getString(j, "service", "");
			v.parentUri = JsonUtils.getString(j, "parentUri", "");
			v.parentIndex = JsonUtils.getInt(j, "parentIndex", 0);
			{
				List<VideoInfo> _l = JsonUtils.parseList(JsonUtils.getJsonArray(j, "videoInfo", null), VideoInfoJson.INSTANCE);
				v.videoInfo = _l == null ? null : _l.toArray(new VideoInfo[_l.size()]);
			}
			{
				// Each groupInfo element goes through GroupInfoJsonMapper, so a JSON array of two
				// id-and-name objects yields a two-element GroupInfo array.
				List<GroupInfo> _l = JsonUtils.parseList(JsonUtils.getJsonArray(j, "groupInfo", null), GroupInfoJsonMapper.INSTANCE);
				v.groupInfo = _l == null ? null : _l.toArray(new GroupInfo[_l.size()]);
			}
			v.isPlaylist = JsonUtils.getString(j, "isPlaylist", null);
			{
				List<ResourceRef> _l = JsonUtils.parseList(JsonUtils.getJsonArray(j, "playlistInfo", null), ResourceRefJson.INSTANCE);
				v.playlistInfo = _l == null ? null : _l.toArray(new ResourceRef[_l.size()]);
			}
			v.recordingInfo = RecordingStateJson.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "recordingInfo", null));
			// The keys is3D and is4K map to the lower-case fields is3d and is4k. toJson writes
			// them back under the upper-case keys.
			v.is3d = JsonUtils.getString(j, "is3D", null);
			v.is4k = JsonUtils.getString(j, "is4K", null);
			v.applicationName = JsonUtils.getString(j, "applicationName", null);
			v.isSoundPhoto = JsonUtils.getString(j, "isSoundPhoto", null);
			v.description = DescriptionJsonMapper.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "description", null));
			v.hasResume = JsonUtils.getString(j, "hasResume", null);
			v.eventId = JsonUtils.getString(j, "eventId", null);
			v.dataInfo = DataInfoJsonMapper.INSTANCE.fromJson(JsonUtils.getJsonObject(j, "dataInfo", null));
			v.syncContentPriority = JsonUtils.getString(j, "syncContentPriority", null);
			v.clipCount = JsonUtils.getInt(j, "clipCount", -1);
			return v;
		}
		@Override
		public JSONObject toJson(MediaItem v) {
			if (v == null) return null;
			JSONObject j = new JSONObject();
			// Keys are written in the same order fromJson reads them, which makes the two lists
			// easy to compare line by line.
			JsonUtils.putRequiredString(j, "uri", v.uri);
			JsonUtils.putString(j, "source", v.source);
			JsonUtils.putString(j, "sourceLabel", v.sourceLabel);
			JsonUtils.putString(j, "title", v.title);
			JsonUtils.putInt(j, "index", v.index);
			JsonUtils.putString(j, "output", v.output);
			// Each nested field is converted first and the resulting JSONObject is handed to
			// putJsonObject. The mappers declared in this package return null for a null field.
			JsonUtils.putJsonObject(j, "stateInfo", SupplementInfoJson.INSTANCE.toJson(v.stateInfo));
			JsonUtils.putInt(j, "globalPlaybackCount", v.globalPlaybackCount);
			JsonUtils.putJsonObject(j, "dubbingInfo", DubbingInfoJsonMapper.INSTANCE.toJson(v.dubbingInfo));
			JsonUtils.putJsonObject(j, "position", PlayPositionJson.INSTANCE.toJson(v.position));
			JsonUtils.putJsonObject(j, "duration", DurationJsonMapper.INSTANCE.toJson(v.duration));
			JsonUtils.putJsonObject(j, "playSpeed", ZoomStepJson.INSTANCE.toJson(v.playSpeed));
			JsonUtils.putString(j, "repeatType", v.repeatType);
			JsonUtils.putString(j, "dispNum", v.dispNum);
			JsonUtils.putString(j, "originalDispNum", v.originalDispNum);
			JsonUtils.putString(j, "tripletStr", v.tripletStr);
			JsonUtils.putInt(j, "programNum", v.programNumber);
			JsonUtils.putString(j, "programTitle", v.programTitle);
			JsonUtils.putString(j, "programMediaType", v.programMediaType);
			JsonUtils.putString(j, "programServiceType", v.programServiceType);
			JsonUtils.putInt(j, "directRemoteNum", v.directRemoteNum);
			JsonUtils.putJsonObject(j, "visibility", DisplaySettingsJson.INSTANCE.toJson(v.visibility));
			JsonUtils.putString(j, "startDateTime", v.startDateTime);
			JsonUtils.putString(j, "mediaType", v.mediaType);
			JsonUtils.putJsonObject(j, "bivlInfo", ServiceInfoJson.INSTANCE.toJson(v.bivlInfo));
			JsonUtils.putInt(j, "chapterIndex", v.chapterIndex);
			JsonUtils.putInt(j, "chapterCount", v.chapterCount);
			JsonUtils.putString(j, "channelName", v.channelName);
			JsonUtils.putInt(j, "fileSizeByte", v.fileSizeByte);
			JsonUtils.putString(j, "isProtected", v.isProtected);
			JsonUtils.putString(j, "isAutoDelete", v.isAutoDelete);
			JsonUtils.putString(j, "isAlreadyPlayed", v.isAlreadyPlayed);
			JsonUtils.putString(j, "isNew", v.isNew);
			// Written under productID to match the key read in fromJson, not the field's spelling.
			JsonUtils.putString(j, "productID", v.productId);
			JsonUtils.putString(j, "contentType", v.contentType);
			JsonUtils.putString(j, "storageUri", v.storageUri);
			// toJsonArray turns each typed array back into a JSONArray with the same element
			// mapper used when reading, so the two directions use matching element formats.
			JsonUtils.putJsonArray(j, "audioInfo", JsonUtils.toJsonArray(v.audioInfo, AudioInfoJson.INSTANCE));
			JsonUtils.putJsonArray(j, "subtitleInfo", JsonUtils.toJsonArray(v.subtitleInfo, SubtitleInfoJson.INSTANCE));
			JsonUtils.putJsonArray(j, "parentalInfo", JsonUtils.toJsonArray(v.parentalInfo, ContentRatingJson.INSTANCE));
			JsonUtils.putJsonObject(j, "dabInfo", DabLabelsJsonMapper.INSTANCE.toJson(v.dabInfo));
			JsonUtils.putInt(j, "sizeMB", v.sizeMb);
			JsonUtils.putString(j, "createdTime", v.createdTime);
			// After fromJson this Boolean holds false when the key was absent, and that value is
			// what toJson hands on.
			JsonUtils.putBoolean(j, "userContentFlag", v.userContentFlag);
			JsonUtils.putJsonObject(j, "content", ThumbnailsJsonMapper.INSTANCE.toJson(v.content));
			JsonUtils.putString(j, "folderNo", v.folderNo);
			JsonUtils.putString(j, "fileNo", v.fileNo);
			JsonUtils.putInt(j, "totalCount", v.totalCount);
			JsonUtils.putString(j, "artist", v.artist);
			JsonUtils.putStringArray(j, "genre", v.genre);
			JsonUtils.putJsonArray(j, "broadcastGenreInfo", JsonUtils.toJsonArray(v.broadcastGenreInfo, GenreInfoJson.INSTANCE));
			JsonUtils.putString(j, "albumName", v.albumName);
			JsonUtils.putString(j, "contentKind", v.contentKind);
			JsonUtils.putString(j, "isPlayable", v.isPlayable);
			JsonUtils.putString(j, "isBrowsable", v.isBrowsable);
			JsonUtils.putStringArray(j, "remotePlayType", v.remotePlayType);
			JsonUtils.putString(j, "playlistName", v.playlistName);
			JsonUtils.putString(j, "podcastName", v.podcastName);
			JsonUtils.putJsonObject(j, "broadcastFreq", FrequencyInfoJson.INSTANCE.toJson(v.broadcastFreq));
			JsonUtils.putString(j, "service", v.service);
			JsonUtils.putString(j, "parentUri", v.parentUri);
			JsonUtils.putInt(j, "parentIndex", v.parentIndex);
			JsonUtils.putJsonArray(j, "videoInfo", JsonUtils.toJsonArray(v.videoInfo, VideoInfoJson.INSTANCE));
			JsonUtils.putJsonArray(j, "groupInfo", JsonUtils.toJsonArray(v.groupInfo, GroupInfoJsonMapper.INSTANCE));
			JsonUtils.putString(j, "isPlaylist", v.isPlaylist);
			JsonUtils.putJsonArray(j, "playlistInfo", JsonUtils.toJsonArray(v.playlistInfo, ResourceRefJson.INSTANCE));
			JsonUtils.putJsonObject(j, "recordingInfo", RecordingStateJson.INSTANCE.toJson(v.recordingInfo));
			JsonUtils.putString(j, "is3D", v.is3d);
			JsonUtils.putString(j, "is4K", v.is4k);
			JsonUtils.putString(j, "applicationName", v.applicationName);
			JsonUtils.putString(j, "isSoundPhoto", v.isSoundPhoto);
			JsonUtils.putJsonObject(j, "description", DescriptionJsonMapper.INSTANCE.toJson(v.description));
			JsonUtils.putString(j, "hasResume", v.hasResume);
			JsonUtils.putString(j, "eventId", v.eventId);
			JsonUtils.putJsonObject(j, "dataInfo", DataInfoJsonMapper.INSTANCE.toJson(v.dataInfo));
			JsonUtils.putString(j, "syncContentPriority", v.syncContentPriority);
			// clipCount ends both lists. A new field needs a declaration above plus a matching
			// read and write line.
			JsonUtils.putInt(j, "clipCount", v.clipCount);
			return j;
		}
	}
}
