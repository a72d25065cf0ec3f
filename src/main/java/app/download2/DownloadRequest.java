/*
 * Holds one queued download as public final fields, set once by the constructor and read either
 * directly or through a plain getter, which returns the same value. The constructor takes
 * seventeen values by position, many of them Strings standing next to each other, so a caller that
 * swaps two String arguments still compiles; keep each call's argument order in step with the
 * parameter list. Nothing is checked or converted on the way in, so null Strings are stored as
 * given and returned unchanged by the getters.
 */
package app.download2;

/**
 * A task handed to DownloadNotifier.dispatch: one recording to download from a server, with what
 * DownloadTaskDao stores of it in its row.
 */
public class DownloadRequest extends BaseTask {
    /**
     * Public and final: any holder can read every field, but none can be reassigned after
     * construction.
     */
    public final String udn;
    public final String deviceName;
    public final String metadata;
    public final String title;
    public final String detailInfo;
    public final String targetUri;
    public final int srcId;
    public final String summary;
    public final String channelId;
    public final String recordingDate;
    public final int editCount;
    public final String deviceType;
    public final String storagePath;
    public final String deviceId;
    public final boolean hdTransfer;
    public final String chapterTime;
    public final String genre;

    /**
     * Each parameter is assigned to the field of the same name, in the order listed.
     */
    public DownloadRequest(String udn, String deviceName, String metadata, String title, String detailInfo,
                           String targetUri, int srcId, String summary, String channelId, String recordingDate,
                           int editCount, String deviceType, String storagePath, String deviceId, boolean hdTransfer,
                           String chapterTime, String genre) {
        this.udn = udn;
        this.deviceName = deviceName;
        this.metadata = metadata;
        this.title = title;
        this.detailInfo = detailInfo;
        this.targetUri = targetUri;
        this.srcId = srcId;
        this.summary = summary;
        this.channelId = channelId;
        this.recordingDate = recordingDate;
        this.editCount = editCount;
        this.deviceType = deviceType;
        this.storagePath = storagePath;
        this.deviceId = deviceId;
        this.hdTransfer = hdTransfer;
        this.chapterTime = chapterTime;
        this.genre = genre;
    }

    public String getUdn() {
        return udn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public int getSrcId() {
        return srcId;
    }

    public String getSummary() {
        return summary;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getRecordingDate() {
        return recordingDate;
    }

    public int getEditCount() {
        return editCount;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getStoragePath() {
        return storagePath;
    }

    /** The id this phone's DTCP session is initialized with. */
    public String getDeviceId() {
        return deviceId;
    }

    public boolean isHdTransfer() {
        return hdTransfer;
    }

    public String getChapterTime() {
        return chapterTime;
    }

    public String getGenre() {
        return genre;
    }
}
