/*
 * Mutable builder for ContentInfo. Each setter overwrites one field and returns the builder, so
 * calls can be chained. build hands the builder to the ContentInfo constructor, which reads these
 * package-private fields directly. copy loads every field from an existing ContentInfo so the
 * result can be changed and rebuilt. Strings that are never set stay "", ints stay -1 (which is
 * distinct from a real zero), and booleans stay false.
 */
package com.draratro.scalar.webapi.client.api.avcontent.unique;

public class ContentInfo$Builder {
    String mUri = "";
    String mSource = "";
    String mTitle = "";
    /**
     * Several names differ on the ContentInfo side: mDispNum becomes displayNumber, mPlaySpeed
     * becomes playingSpeed, mDirectRemoteNum becomes directRemoteNumber, and mBivlServiceId
     * becomes bivlServiceID.
     */
    String mDispNum = "";
    String mOriginalDispNum = "";
    String mTripletStr = "";
    String mProgramTitle = "";
    int mProgramNum = -1;
    String mProgramMediaType = "";
    String mStartDateTime = "";
    int mCurrentSec = -1;
    int mDurationSec = -1;
    int mPlaySpeed = -1;
    int mIndex = -1;
    /**
     * Held as an int, so the largest size this can carry is 2147483647 bytes.
     */
    int mFileSizeByte = -1;
    String mBivlServiceId = "";
    String mBivlAssetId = "";
    String mBivlProvider = "";
    String mMediaType = "";
    int mDirectRemoteNum = -1;
    String mChannelName = "";
    boolean mIsProtected = false;
    /**
     * A new field needs four matching changes: a field here, a setter, a line in copy, and an
     * assignment in the ContentInfo constructor. Without all four it is lost when building or
     * copying.
     */
    boolean mIsAlreadyPlayed = false;

    /**
     * The setters do no null check. Passing null replaces the "" default and reaches ContentInfo
     * as null.
     */
    public ContentInfo$Builder setUri(String uri){
        mUri = uri;
        return this;
    }

    public ContentInfo$Builder setTitle(String title){
        mTitle = title;
        return this;
    }

    public ContentInfo$Builder setDispNum(String dispNum) {
    	mDispNum = dispNum;
    	return this;
    }

    public ContentInfo$Builder setOriginalDispNum(String originalDispNum) {
        mOriginalDispNum = originalDispNum;
        return this;
    }

    public ContentInfo$Builder setTripletStr(String tripletStr) {
        mTripletStr = tripletStr;
        return this;
    }
    
    public ContentInfo$Builder setCurrentSec(int currentSec) {
        mCurrentSec = currentSec;
        return this;
    }
    
    public ContentInfo$Builder setDurationSec(int durationSec) {
        mDurationSec = durationSec;
        return this;
    }
    
    public ContentInfo$Builder setPlaySpeed(int playSpeed) {
        mPlaySpeed = playSpeed;
        return this;
    }
    
    public ContentInfo$Builder setSource(String source) {
        mSource = source;
        return this;
    }

    public ContentInfo$Builder setProgramTitle(String programTitle) {
        mProgramTitle = programTitle;
        return this;
    }
    
    public ContentInfo$Builder setStartDateTime(String startDateTime) {
        mStartDateTime = startDateTime;
        return this;
    }
    
    public ContentInfo$Builder setBivlServiceId(String bivlServiceId) {
        mBivlServiceId = bivlServiceId;
        return this;
    }
    
    public ContentInfo$Builder setBivlAssetId(String bivlAssetId) {
        mBivlAssetId = bivlAssetId;
        return this;
    }
    
    public ContentInfo$Builder setBivlProvider(String bivlProvider) {
        mBivlProvider = bivlProvider;
        return this;
    }
    
    public ContentInfo$Builder setMediaType(String mediaType) {
        mMediaType = mediaType;
        return this;
    }
    
    public ContentInfo$Builder setDirectRemoteNum(int directRemoteNum) {
        mDirectRemoteNum = directRemoteNum;
        return this;
    }
    
    public ContentInfo$Builder setProgramNum(int programNum) {
        mProgramNum = programNum;
        return this;
    }
    
    public ContentInfo$Builder setProgramMediaType(String programMediaType) {
        mProgramMediaType = programMediaType;
        return this;
    }

    public ContentInfo$Builder setChannelName(String channelName) {
        mChannelName = channelName;
        return this;
    }
    
    public ContentInfo$Builder setIndex(int index) {
        mIndex = index;
        return this;
    }
    
    public ContentInfo$Builder setFileSizeByte(int fileSizeByte) {
        mFileSizeByte = fileSizeByte;
        return this;
    }
    
    /**
     * Stored as given in mIsProtected, which ContentInfo exposes as isProtected.
     */
    public ContentInfo$Builder setProtected(boolean containProtectedContent) {
        mIsProtected = containProtectedContent;
        return this;
    }
    
    /**
     * Stored as given in mIsAlreadyPlayed, which ContentInfo exposes as isAlreadyPlayed.
     */
    public ContentInfo$Builder setAlreadyPlayed(boolean skipped) {
        mIsAlreadyPlayed = skipped;
        return this;
    }
    
    /**
     * Each call makes a new ContentInfo from the current values. The builder can therefore be
     * changed and built again without altering instances already built.
     */
    public ContentInfo build(){
        return new ContentInfo(this);
    }
    
    /**
     * Overwrites all 23 fields with src's values and returns this builder. For example, new
     * ContentInfo$Builder().copy(info).setCurrentSec(30).build() yields a copy of info with only
     * currentSec changed. A null src throws NullPointerException.
     */
    public ContentInfo$Builder copy(ContentInfo src){
        this.mUri = src.uri;
        this.mSource = src.source;
        this.mTitle = src.title;
        this.mDispNum = src.displayNumber;
        this.mOriginalDispNum = src.originalDisplayNumber;
        this.mTripletStr = src.tripletStr;
        this.mProgramTitle = src.programTitle;
        this.mProgramNum = src.programNumber;
        this.mProgramMediaType = src.programMediaType;
        this.mStartDateTime = src.startDateTime;
        this.mCurrentSec = src.currentSec;
        this.mDurationSec = src.durationSec;
        this.mPlaySpeed = src.playingSpeed;
        this.mIndex = src.index;
        this.mFileSizeByte = src.fileSizeByte;
        this.mBivlServiceId = src.bivlServiceID;
        this.mBivlAssetId = src.bivlAssetID;
        this.mBivlProvider = src.bivlProvider;
        this.mMediaType = src.mediaType;
        this.mDirectRemoteNum = src.directRemoteNumber;
        this.mChannelName = src.channelName;
        
        this.mIsProtected = src.isProtected;
        this.mIsAlreadyPlayed = src.isAlreadyPlayed;
        return this;
    }
}
