/*
 * Serializable value holder for one recorded item handed to the transfer manager. The constructor
 * sets the source URI and the save and temporary folders, and setupTransferMetaData fills in the
 * broadcast, genre, recording and connection metadata in one call. The manager reads the folders,
 * mUdn, mItemId and mCOGCount directly through protected access and passes the whole object to
 * ObjectCodec.serialize, so any field change also changes what native code receives.
 */
package com.draratro.tvsideview.dtcpplayer.dewey;

import java.io.Serializable;

/**
 * TelvaLinManagerにわたすコンテンツの情報を格納するクラス.
 *
 */
public class TelvaLinContentInfo implements Serializable {

    /**
     * Java serialization checks this value, so changing it makes streams written earlier fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1123608441640860957L;

    private static final String TAG = "TelvaLinContentInfo";

    protected String mXsrsTitleId;
    protected String mSaveDirectoryPath;
    protected String mTmpDirectoryPath;

    protected String mTitle;

    protected String mSimpleTitle;

    protected String mChannelId;

    /** Channel name */
    protected String mChannelName;

    protected int mBroadcastingType;

    protected String mGenreId;

    /** Genre string */
    protected String mGenreName;

    protected int mGenreType;

    /** Short description */
    protected String mDescription;

    /** Detailed description */
    protected String mLongDescription;

    protected String mStartTime;

    protected long mDuration;

    protected String mDetailRecordStartData;

    protected int mEditCount;

    protected String mDeviceType;

    protected boolean mIsHD;

    protected int mStorageIndex;

    /**
     * Before a transfer, the manager removes a leading uuid: prefix from this value and uses an
     * all-zero UDN when it is empty.
     */
    protected String mUdn;

    /**
     * The manager uses the text after id= as the object id, or the whole value when that marker is
     * missing, or the current time in milliseconds when this is empty.
     */
    protected String mItemId;

    protected String mMimeType;

    /**
     * Passed to the native transfer as its own integer argument, apart from the serialized object.
     */
    protected int mCOGCount;

    protected String mDtcp1HostParam;

    protected int mDtcp1PortParam;

    protected int mSrcId;

    protected String mRecordingDate;

    protected String mMetaData;

    protected String mChapterTime;

    protected long mSize;

    /**
     * Only these three fields are set here; every metadata field stays null, zero or false until
     * setupTransferMetaData runs.
     */
    public TelvaLinContentInfo(String uriString, String saveDirPath, String tmpDirPath) {
        mUri = uriString;
        mSaveDirectoryPath = saveDirPath;
        mTmpDirectoryPath = tmpDirPath;
    }

    public void dump() {

    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getSize() {
        return mSize;
    }

    public int getStorageIndex() {
        return mStorageIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTransferId() {
        // Parses the stored string on each call and throws NumberFormatException when it is null
        // or not a plain decimal int, e.g. "42" gives 42 but "4a" throws.
        return Integer.parseInt(mTransferId);
    }

    protected String mUri;

    protected String mTransferredDate;

    public boolean isHd() {
        return mIsHD;
    }

    protected String mContentId;

    protected String mTransferId;

    /**
     * Each parameter has the same name as a field, so every assignment needs this. to reach the
     * field. Many neighbouring parameters share a type, so two swapped arguments still compile and
     * quietly end up in the wrong fields.
     */
    public void setupTransferMetaData(String mXsrsTitleId, String mTitle, String mSimpleTitle, String mChannelId, String mChannelName, int mBroadcastingType,
            String mGenreId, String mGenreName, int mGenreType, String mDescription, String mLongDescription, String mStartTime, long mDuration,
            String mDetailRecordStartData, int mEditCount, String mDeviceType, boolean mIsHD, int mStorageIndex, String mUdn, String mItemId,
            String mMimeType, int mCOGCount, String mDtcp1HostParam, int mDtcp1PortParam, int mSrcId, String mRecordingDate, String mMetaData,
            String mChapterTime, long mSize) {
        this.mXsrsTitleId = mXsrsTitleId;
        this.mTitle = mTitle;
        this.mSimpleTitle = mSimpleTitle;
        this.mChannelId = mChannelId;
        this.mChannelName = mChannelName;
        this.mBroadcastingType = mBroadcastingType;
        this.mGenreId = mGenreId;
        this.mGenreName = mGenreName;
        this.mGenreType = mGenreType;
        this.mDescription = mDescription;
        this.mLongDescription = mLongDescription;
        this.mStartTime = mStartTime;
        this.mDuration = mDuration;
        this.mDetailRecordStartData = mDetailRecordStartData;
        this.mEditCount = mEditCount;
        this.mDeviceType = mDeviceType;
        this.mIsHD = mIsHD;
        this.mStorageIndex = mStorageIndex;
        this.mUdn = mUdn;
        this.mItemId = mItemId;
        this.mMimeType = mMimeType;
        this.mCOGCount = mCOGCount;
        this.mDtcp1HostParam = mDtcp1HostParam;
        this.mDtcp1PortParam = mDtcp1PortParam;
        this.mSrcId = mSrcId;
        this.mRecordingDate = mRecordingDate;
        this.mMetaData = mMetaData;
        this.mChapterTime = mChapterTime;
        this.mSize = mSize;
    }

}
