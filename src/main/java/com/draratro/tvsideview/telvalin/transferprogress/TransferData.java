package com.draratro.tvsideview.telvalin.transferprogress;

import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import upnp.didl.ItemResource;

/**
 * One recording made ready for transfer to the phone: its browsed metadata and the transfer
 * source the recorder named (title, media path, media URL and port). The resource transferred is
 * the HD (primary) one unless the transcoder is used or there is none; the other values are read
 * from that resource.
 */
public class TransferData {

    public final BrowseMetadataInfo info;
    public final String title;
    public final String mediaPath;
    public final String mediaUrl;
    public final int port;
    /** True when the recorder transcodes the title for the transfer. */
    public boolean useTranscoder;
    public String savePath;

    public TransferData(BrowseMetadataInfo info, String title, String mediaPath, String mediaUrl, int port) {
        this.info = info;
        this.title = title;
        this.mediaPath = mediaPath;
        this.mediaUrl = mediaUrl;
        this.port = port;
    }

    public void setFlag(boolean useTranscoder) {
        this.useTranscoder = useTranscoder;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public BrowseMetadataInfo getBrowseMetadataInfo() {
        return info;
    }

    public boolean isHd() {
        return !useTranscoder && info.hasPrimaryStream();
    }

    /** The resource this transfer takes. */
    public ItemResource getStream() {
        return isHd() ? info.primaryStream : info.secondaryStream;
    }

    /** The DIDL-Lite object id of the item. */
    public String getObjectId() {
        return info.getInfo().getId();
    }

    public String getProtocolInfo() {
        return String.valueOf(getStream().getProtocolInfo());
    }

    public String getBitrate() {
        return getStream().getBitrate();
    }

    /** The MIME type of the content inside the DTCP stream. */
    public String getMimeType() {
        return getStream().getProtocolInfo().getContentFeatures().getContentFormat();
    }

    /** The length in seconds. */
    public int getDuration() {
        return (int) (getStream().getDurationMillis() / 1000);
    }

    /** The DLNA profile of the resource, which names its video codec. */
    public String getVideoCodec() {
        return getStream().getProtocolInfo().getAdditionalInfo().getProfileName();
    }

    /** The resource's own size in bytes. */
    public long getSize() {
        return getStream().getSize();
    }

    /**
     * The size the transfer needs on the phone: as DownloadTaskDao counts it, from the duration
     * for an SD stream and the resource size otherwise.
     */
    public long getFileSize() {
        if (info.isSdStream(isHd())) {
            return BrowseMetadataInfo.parseDurationTicks(getStream().getDurationText());
        }
        return getStream().getSize();
    }

    /** Copy-once content is moved: the recorder gives up its copy. */
    public boolean isMove() {
        return BrowseMetadataInfo.hasCopyControlOne(getStream());
    }

    /** A moved title leaves the recorder, so a protected one must be unlocked first. */
    public boolean requiresUnlock() {
        return isMove();
    }
}
