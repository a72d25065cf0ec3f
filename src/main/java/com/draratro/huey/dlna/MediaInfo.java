/*
 * Carries one snapshot of media information: a track count, a duration, the current and next URIs
 * with their metadata, the play and record media, and a write status. Values enter through the
 * Parcel constructor and leave through writeToParcel, and both must keep the same field order.
 * toByteArray and blob2MediaInfo wrap them to turn an instance into bytes and back. The
 * no-argument constructor sets both ints to -1 and every string to empty, and free nulls every
 * string, so the object must not be read afterwards.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Container class for MediaInfo data.
 */
public class MediaInfo implements Parcelable {
    private int mNrTracks;
    private String mMediaDuration;
    private String mCurrentURI;
    private String mCurrentURIMetaData;
    private String mNextURI;
    private String mNextURIMetaData;
    private String mPlayMedium;    
    private String mRecordMedium;
    private int mWriteStatus;

    /**
     * Strings start empty rather than null, so a fresh instance can be passed to the copy
     * constructor, which copies each string with new String.
     */
    public MediaInfo() {
        mNrTracks = -1;
        mMediaDuration = new String("");
        mCurrentURI = new String("");
        mCurrentURIMetaData = new String("");
        mNextURI = new String("");
        mNextURIMetaData = new String("");
        mPlayMedium = new String("");        
        mRecordMedium = new String("");
        mWriteStatus = -1;
    }

    /**
     * Deep copy: each string field of obj must be non-null, so obj must not have had free called.
     */
    public MediaInfo(final MediaInfo obj) {
        mNrTracks = obj.mNrTracks;
        mMediaDuration = new String(obj.mMediaDuration);
        mCurrentURI = new String(obj.mCurrentURI);
        mCurrentURIMetaData = new String(obj.mCurrentURIMetaData);
        mNextURI = new String(obj.mNextURI);
        mNextURIMetaData = new String(obj.mNextURIMetaData);
        mPlayMedium = new String(obj.mPlayMedium);        
        mRecordMedium = new String(obj.mRecordMedium);
        mWriteStatus = obj.mWriteStatus;
    }

    /**
     * DO NOT use this method after calling this free() method
     */
    public void free() {
        mMediaDuration = null;
        mCurrentURI = null;
        mCurrentURIMetaData = null;
        mNextURI = null;
        mNextURIMetaData = null;
        mPlayMedium = null;        
        mRecordMedium = null;
    }

    /**
     * Rebuilds an instance from bytes made by toByteArray; the Parcel is rewound to position 0
     * after unmarshall so reading starts at mNrTracks.
     */
    public static MediaInfo blob2MediaInfo(final byte[] blobData) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(blobData, 0, blobData.length);
        parcel.setDataPosition(0);
        MediaInfo mediaInfo = new MediaInfo(parcel);
        parcel.recycle();
        return mediaInfo;
    }

    /**
     * @return URI
     */
    public String getCurrentUri() {
        return mCurrentURI;
    }

    /**
     * @return Metadata
     */
    public String getCurrentUriMetadata() {
        return mCurrentURIMetaData;
    }

    /**
     * @return Duration
     */
    public String getMediaDuration() {
        return mMediaDuration;
    }

    /**
     * @return URI
     */
    public String getNextUri() {
        return mNextURI;
    }

    /**
     * @return Metadata
     */
    public String getNextUriMetadata() {
        return mNextURIMetaData;
    }

    /**
     * @return Number of Tracks
     */
    public int getNrTracks() {
        return mNrTracks;
    }

    /**
     * @return type of the playback medium
     */
    public String getPlayMedium() {
        return mPlayMedium;
    }

    /**
     * @return type of the recording medium
     */
    public String getRecordMedium() {
        return mRecordMedium;
    }

    /**
     * @return write status
     */
    public int getWriteStatus() {
        return mWriteStatus;
    }

    /**
     * Works through a pooled Parcel: writeToParcel fills it, marshall returns its bytes, and a
     * copy of those bytes is returned after the Parcel goes back to the pool.
     */
    public byte[] toByteArray() {
        byte[] blobData = null;
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        blobData = new byte[data.length];
        System.arraycopy(data, 0, blobData, 0, data.length);
        parcel.recycle();
        return blobData;
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public final MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public final MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    /**
     * Field order must match writeToParcel exactly: one int, seven strings, then one int. A string
     * written as null is read back as null.
     */
    private MediaInfo(Parcel in) {
        mNrTracks = in.readInt();
        mMediaDuration = in.readString();
        mCurrentURI = in.readString();
        mCurrentURIMetaData = in.readString();
        mNextURI = in.readString();
        mNextURIMetaData = in.readString();
        mPlayMedium = in.readString();        
        mRecordMedium = in.readString();
        mWriteStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order needs the same change in the Parcel constructor, or blobs made by
     * toByteArray are read into the wrong fields.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(mNrTracks);
        out.writeString(mMediaDuration);
        out.writeString(mCurrentURI);
        out.writeString(mCurrentURIMetaData);
        out.writeString(mNextURI);
        out.writeString(mNextURIMetaData);
        out.writeString(mPlayMedium);        
        out.writeString(mRecordMedium);
        out.writeInt(mWriteStatus);
    }

}
