/*
 * Holds one content entry's descriptive fields and the player chosen for it. The constructor
 * rejects a null uuid, deviceName, metadata, title or targetUri, and the static create factory
 * also rejects a null detailInfo. create fills serviceId and remoteId with null and duration with
 * UNSET, and selects the TVS player. The identifying and format fields are final and set once,
 * while the display and position fields can be changed later through setters. join builds a
 * comma-separated string from a list of integers with an RxJava reduce.
 */
package app.content2;

import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.player.DtcpPlayer;

import java.util.List;

import rx.Observable;
import rx.functions.Func2;

public class ContentItem {

    public static String tag = "i";
    /**
     * Sentinel that create passes as the duration when no duration is known.
     */
    public static final int UNSET = -1;

    /**
     * The only mutable non-string field besides index; create sets it to TVSPlayer, and setPlayer
     * can replace it later.
     */
    public DtcpPlayer player;

    public String uuid = null;
    public String deviceName = null;
    public String category = null;
    public String metadata = null;
    public String title = null;
    public String targetUri = null;
    public String detailInfo = null;
    public String extraInfo = null;
    public int index = 0;
    public String resumeKey = null;
    /**
     * From here the fields are final except thumbnailUri, so they keep the values given to the
     * constructor and have no setters.
     */
    public final String serviceId;
    public final String remoteId;
    public final long duration;
    public final int resolution;
    public final DeviceType deviceType;
    public final String sourceName;
    public final String contentType;
    public final String mimeType;
    public final boolean isProtected;
    /**
     * Not final, unlike iconUri, so setThumbnailUri can replace it after construction.
     */
    public String thumbnailUri;
    public final String iconUri;

    /**
     * The five null checks all run before any field is assigned, so a rejected call leaves no
     * half-built object. Every other argument may be null. The parameter order here (title,
     * targetUri, category) differs from create (category, title, targetUri), so callers must match
     * each signature separately.
     */
    public ContentItem(String uuid, String deviceName, String metadata, String title, String targetUri,
                       String category, String extraInfo, String detailInfo, int index, String resumeKey, String serviceId,
                       String remoteId, long duration, DtcpPlayer player, String mimeType, int resolution, DeviceType deviceType, String contentType, String sourceName,
                       boolean isProtected, String thumbnailUri, String iconUrl) {
        super();
        if (uuid == null)
            throw new IllegalArgumentException("uuid is null");
        if (deviceName == null)
            throw new IllegalArgumentException("deviceName is null");
        if (metadata == null)
            throw new IllegalArgumentException("metadata is null");
        if (title == null)
            throw new IllegalArgumentException("title is null");
        if (targetUri == null)
            throw new IllegalArgumentException("targetUri is null");

        this.uuid = uuid;
        this.deviceName = deviceName;
        this.category = category;
        this.metadata = metadata;
        this.title = title;
        this.targetUri = targetUri;
        this.detailInfo = detailInfo;
        this.index = index;
        this.extraInfo = extraInfo;
        this.resumeKey = resumeKey;
        this.serviceId = serviceId;
        this.remoteId = remoteId;
        this.duration = duration;
        this.player = player;
        this.mimeType = mimeType;
        this.resolution = resolution;
        this.deviceType = deviceType;
        this.contentType = contentType;
        this.sourceName = sourceName;
        this.isProtected = isProtected;
        this.thumbnailUri = thumbnailUri;
        this.iconUri = iconUrl;
    }

    /**
     * Creates an item for the TVS player without service id, remote id and duration.
     */
    public static ContentItem create(String uuid, String deviceName, String metadata, String category, String title,
                                     String targetUri, String extraInfo, String detailInfo, int index, String resumeKey, String mimeType, int resolution,
                                     DeviceType deviceType, String contentType, String sourceName, boolean isProtected, String thumbnailUri, String iconUrl) {
        if (detailInfo == null)
            throw new IllegalArgumentException("detailInfo is null");
        // Arguments are reordered into the constructor's order here. serviceId and remoteId are
        // passed as null, so getServiceId and getRemoteId return null for items built this way.
        return new ContentItem(uuid, deviceName, metadata, title, targetUri, category, extraInfo, detailInfo, index, resumeKey, null, null, UNSET, DtcpPlayer.TVSPlayer, mimeType, resolution, deviceType, contentType, sourceName, isProtected, thumbnailUri, iconUrl);
    }

    /**
     * An empty list returns "" before any stream work. Otherwise reduce starts from a null
     * accumulator so the first value gets no leading comma: [5, 10, 15] gives "5", then "5,10",
     * then "5,10,15". toBlocking makes the call synchronous, and the result is only returned once
     * every element has been folded in.
     */
    public static String join(List<Integer> ms) {
        if (ms.isEmpty())
            return "";
        return Observable.from(ms).reduce(null, new Func2<String, Integer, String>() {

            @Override
            public String call(String acc, Integer ms) {
                // acc is null only on the first element, which is how the separator is placed
                // between values and never in front.
                return acc == null ? String.valueOf(ms) : acc + "," + String.valueOf(ms);
            }
        }).toBlocking().firstOrDefault("");
    }

    /**
     * No setter repeats the constructor's null checks, so a null can be stored here or in any
     * field below after construction.
     */
    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setPlayer(DtcpPlayer player) {
        this.player = player;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getResumeKey() {
        return this.resumeKey;
    }

    public String getThumbnailUri() {
        return this.thumbnailUri;
    }

    public long getDuration() {
        return duration;
    }

    public String getDetailInfo() {
        return this.detailInfo;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public DtcpPlayer getPlayer() {
        return this.player;
    }

    public String getRemoteId() {
        return this.remoteId;
    }

    public int getResolution() {
        return resolution;
    }

    public String getIconUri() {
        return iconUri;
    }

    public boolean isProtected() {
        return this.isProtected;
    }

    public int getIndex() {
        return this.index;
    }

    public String getMetadata() {
        return this.metadata;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getTargetUri() {
        return this.targetUri;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCategory() {
        return this.category;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setResumeKey(String resumeKey) {
        this.resumeKey = resumeKey;
    }

    public void setThumbnailUri(String uri) {
        thumbnailUri = uri;
    }

}
