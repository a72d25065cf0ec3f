package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDiscContentInfo;

/**
 * A disc an action concerns. The logger copies it into the disc content info of the log, the
 * type as its string value.
 */
public class Disc {

    private TvsDiscContentInfo.Type type = null;

    private String mediaType = null;

    private String mediaFormat = null;

    public TvsDiscContentInfo.Type getType() {
        return type;
    }

    public void setType(TvsDiscContentInfo.Type type) {
        this.type = type;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaFormat() {
        return mediaFormat;
    }

    public void setMediaFormat(String mediaFormat) {
        this.mediaFormat = mediaFormat;
    }
}
