/*
 * Immutable record of one content item's attributes, built only from a ContentInfo$Builder. The
 * single constructor copies each of the builder's 23 fields into a matching public final field, so
 * later changes to the builder leave the instance unchanged. Values that were never set keep the
 * builder defaults: "" for strings, -1 for ints and false for booleans. To derive a changed
 * instance, load it into a builder with copy, set fields and build again.
 */
package com.draratro.scalar.webapi.client.api.avcontent.unique;

public class ContentInfo {
    
    public final int currentSec;
    public final String displayNumber;
    public final int durationSec;
    public final int fileSizeByte;
    public final int index;
    public final int playingSpeed;
    public final String startDateTime;
    public final String title;
    public final String uri;
    public final String source;
    public final String originalDisplayNumber;
    public final String tripletStr;
    public final String programTitle;
    public final int programNumber;
    public final String programMediaType;
    public final String bivlServiceID;
    public final String bivlAssetID;
    public final String bivlProvider;
    public final String mediaType;
    public final int directRemoteNumber;
    public final String channelName;
    
    public final boolean isProtected;
    public final boolean isAlreadyPlayed;

    /**
     * A null builder throws NullPointerException at the first field read.
     */
    public ContentInfo(ContentInfo$Builder builder) {
        uri = builder.mUri;
        source = builder.mSource;
        title = builder.mTitle;
        displayNumber = builder.mDispNum;
        originalDisplayNumber = builder.mOriginalDispNum;
        tripletStr = builder.mTripletStr;
        programTitle = builder.mProgramTitle;
        programNumber = builder.mProgramNum;
        programMediaType = builder.mProgramMediaType;
        startDateTime = builder.mStartDateTime;
        currentSec = builder.mCurrentSec;
        durationSec = builder.mDurationSec;
        playingSpeed = builder.mPlaySpeed;
        index = builder.mIndex;
        fileSizeByte = builder.mFileSizeByte;
        bivlServiceID = builder.mBivlServiceId;
        bivlAssetID = builder.mBivlAssetId;
        bivlProvider = builder.mBivlProvider;
        mediaType = builder.mMediaType;
        directRemoteNumber = builder.mDirectRemoteNum;
        channelName = builder.mChannelName;
        
        isProtected = builder.mIsProtected;
        isAlreadyPlayed = builder.mIsAlreadyPlayed;
    }
}
