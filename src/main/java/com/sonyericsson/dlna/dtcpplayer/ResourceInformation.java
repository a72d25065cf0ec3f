package com.sonyericsson.dlna.dtcpplayer;

import java.io.Serializable;

/**
 * Class to hold information for a single
 * video resource.
 */
public class ResourceInformation implements Serializable {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 6525734407529083137L;

    /*
     * URI.
     */
    private String mContentUri;

    /*
     * Mime type.
     */
    private String mMimeType;

    /*
     * Duration.
     */
    private String mDuration;

    /*
     * Protocol info.
     */
    private String mProtocolInfo;

    /**
     * Constructor.
     *
     * @param contentUri The content URI.
     * @param mimeType The mimetype.
     * @param duration The duration.
     * @param protocolInfo The protocol info.
     */
    public ResourceInformation(String contentUri, String mimeType,
            String duration, String protocolInfo) {
        // All four values are stored as given, with no null check or parsing. Duration stays a
        // String in whatever format the caller supplied.
        mContentUri = contentUri;
        mMimeType = mimeType;
        mDuration = duration;
        mProtocolInfo = protocolInfo;
    }

    /**
     * Gets the content URI.
     *
     * @return The content URI.
     */
    public String getContentUri() {
        // Every field is a String, so instances stay Serializable; any field added later must be
        // serializable too.
        return mContentUri;
    }

    /**
     * Gets the duration.
     *
     * @return The duration.
     */
    public String getDuration() {
        return mDuration;
    }

    /**
     * Gets the mime type.
     *
     * @return The mime type.
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Gets the protocol info.
     *
     * @return The protocol info.
     */
    public String getProtocolInfo() {
        return mProtocolInfo;
    }
}
