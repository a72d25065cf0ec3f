/*
 * Carries a playback position: a track number, the track's duration, metadata and URI, relative
 * and absolute time strings, and relative and absolute counters. Instances come from the default
 * constructor, the value constructor, a copy, or a Parcel. writeToParcel and the private Parcel
 * constructor must agree on field order, and toByteArray and blob2PositionInfo wrap them to turn
 * an instance into bytes and back. free nulls the strings, so the object must not be read
 * afterwards.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class PositionInfo implements Parcelable {

    private int mTrack;
    private String mTrackDuration;
    private String mTrackMetaData;
    private String mTrackURI;
    private String mRelTime;
    private String mAbsTime;
    private int mRelCount;
    private int mAbsCount;

    /**
     * Integers start at -1 and strings at empty, not null, so the copy constructor can copy a
     * fresh instance.
     */
    public PositionInfo() {
        mTrack = -1;
        mTrackDuration = new String("");
        mTrackMetaData = new String("");
        mTrackURI = new String("");
        mRelTime = new String("");
        mAbsTime = new String("");
        mRelCount = -1;
        mAbsCount = -1;
    }

    /**
     * Stores each argument as given, without copying the strings or checking them for null.
     */
    public PositionInfo(final int track,
            final String duration,
            final String metaData,
            final String uri,
            final String relTime,
            final String absTime,
            final int relCount,
            final int absCount) {
        mTrack = track;
        mTrackDuration = duration;
        mTrackMetaData = metaData;
        mTrackURI = uri;
        mRelTime = relTime;
        mAbsTime = absTime;
        mRelCount = relCount;
        mAbsCount = absCount;
    }

    /**
     * Deep copy with new String for each string field, so every string field of obj must be
     * non-null.
     */
    public PositionInfo(final PositionInfo obj) {
        mTrack = obj.mTrack;
        mTrackDuration = new String(obj.mTrackDuration);
        mTrackMetaData = new String(obj.mTrackMetaData);
        mTrackURI = new String(obj.mTrackURI);
        mRelTime = new String(obj.mRelTime);
        mAbsTime = new String(obj.mAbsTime);
        mRelCount = obj.mRelCount;
        mAbsCount = obj.mAbsCount;
    }

    /**
     * Do not use this method after calling this free() method
     */
    public final void free() {
        mTrackDuration = null;
        mTrackMetaData = null;
        mTrackURI = null;
        mRelTime = null;
        mAbsTime = null;
    }

    public static PositionInfo blob2PositionInfo(final byte[] blobData) {
        // A null blob yields null instead of an instance.
        if(blobData == null) return null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(blobData, 0, blobData.length);
        // unmarshall leaves the position away from the start, so it is reset to 0 before the
        // constructor reads mTrack.
        parcel.setDataPosition(0);
        PositionInfo positionInfo = new PositionInfo(parcel);
        parcel.recycle();
        return positionInfo;
    }

    /**
     * @return AbsCount(absolute counter position)
     */
    public final int getAbsCount() {
        return mAbsCount;
    }

    /**
     * @return AbsTime(absolute time position)
     */
    public final String getAbsTime() {
        return mAbsTime;
    }

    /**
     * @return RelCount(relative counter position)
     */
    public final int getRelCount() {
        return mRelCount;
    }

    /**
     * @return RelTime(relative time position)
     */
    public final String getRelTime() {
        return mRelTime;
    }

    /**
     * @return TrackDuration
     */
    public final String getTrackDuration() {
        return mTrackDuration;
    }

    /**
     * @return TrackMetaData
     */
    public final String getTrackMetaData() {
        return mTrackMetaData;
    }

    /**
     * @return URI
     */
    public final String getTrackURI() {
        return mTrackURI;
    }


    /**
     * Fills a pooled Parcel with writeToParcel, copies out the bytes from marshall, and recycles
     * the Parcel before returning the copy.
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

    public static final Parcelable.Creator<PositionInfo> CREATOR = new Parcelable.Creator<PositionInfo>() {
        @Override
        public PositionInfo createFromParcel(Parcel in) {
            return new PositionInfo(in);
        }

        @Override
        public PositionInfo[] newArray(int size) {
            return new PositionInfo[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: one int, five strings, then two ints. A string
     * written as null comes back as null.
     */
    private PositionInfo(Parcel in) {
        mTrack = in.readInt();
        mTrackDuration = in.readString();
        mTrackMetaData = in.readString();
        mTrackURI = in.readString();
        mRelTime = in.readString();
        mAbsTime = in.readString();
        mRelCount = in.readInt();
        mAbsCount = in.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Any change to this order needs the same change in the Parcel constructor, or existing blobs
     * are read into the wrong fields.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(mTrack);
        out.writeString(mTrackDuration);
        out.writeString(mTrackMetaData);
        out.writeString(mTrackURI);
        out.writeString(mRelTime);
        out.writeString(mAbsTime);
        out.writeInt(mRelCount);
        out.writeInt(mAbsCount);
    }

}
