package com.draratro.tvsideview.telvalin.transferprogress;

import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import upnp.didl.ItemResource;

/**
 * One recording made ready for transfer to the phone: its browsed metadata, the four values the
 * transfer sequence was started with (the recorder's title details, its recording date and an
 * int) and the directory it is saved to. They reach the task row through ContentItem.create in
 * TransferController. The resource transferred is the one the sequence's target check chose: the
 * primary (HD) one when the transcoder is used, else the secondary one (the copy for mobiles).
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
        return useTranscoder;
    }

    /** The resource this transfer takes. */
    public ItemResource getStream() {
        return isHd() ? info.primaryStream : info.secondaryStream;
    }

    /** Stored as the task's summary. */
    public String getProtocolInfo() {
        return title;
    }

    /** Stored as the task's detail info. */
    public String getBitrate() {
        return mediaPath;
    }

    /** The recorder's recording date, stored as the task's recording date (it names the file). */
    public String getMimeType() {
        return mediaUrl;
    }

    /** Stored as the task's edit count. */
    public int getDuration() {
        return port;
    }

    /** The storage directory the file is saved to, stored as the task's storage path. */
    public String getVideoCodec() {
        return savePath;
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
