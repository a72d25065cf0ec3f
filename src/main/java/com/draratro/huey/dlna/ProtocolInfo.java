/*
 * Holds two string lists, source and sink, and moves them through Parcels and byte arrays.
 * writeToParcel writes both lengths first and then both arrays, and the private Parcel constructor
 * reads them in that same order. toByteArray and blob2ProtocolInfo wrap these two for byte form,
 * the copy constructor deep-copies both lists, and free clears them.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocolInfo implements Parcelable {

    private String[] mSource;
    private String[] mSink;

    public ProtocolInfo() {
        mSource = new String[0];
        mSink = new String[0];
    }

    /**
     * Each element of obj's arrays must be non-null, because each one is copied with new String.
     */
    public ProtocolInfo(final ProtocolInfo obj) {
        int size = obj.mSource.length;

        mSource = new String[size];
        for (int i = 0; i < size; i++) {
            mSource[i] = new String(obj.mSource[i]);
        }

        size = obj.mSink.length;
        mSink = new String[size];
        for (int i = 0; i < size; i++) {
            mSink[i] = new String(obj.mSink[i]);
        }
    }

    /**
     * DO NOT use this method after calling this free() method
     */
    public final void free() {
        for (int i = 0; i < mSource.length; i++) {
            mSource[i] = null;
        }
        mSource = null;

        for (int i = 0; i < mSink.length; i++) {
            mSink[i] = null;
        }
        mSink = null;
    }

    public static ProtocolInfo blob2ProtocolInfo(final byte[] blobData) {
        // A null blob yields null instead of an instance.
        if(blobData == null) return null;

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(blobData, 0, blobData.length);
        parcel.setDataPosition(0);
        ProtocolInfo protocolInfo = new ProtocolInfo(parcel);
        parcel.recycle();
        return protocolInfo;
    }

    /**
     * Both getters return the internal array itself, not a copy.
     */
    public final String[] getSink() {
        return mSink;
    }

    public final String[] getSource() {
        return mSource;
    }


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

    public static final Parcelable.Creator<ProtocolInfo> CREATOR = new Parcelable.Creator<ProtocolInfo>() {
        @Override
        public final ProtocolInfo createFromParcel(Parcel in) {
            return new ProtocolInfo(in);
        }

        @Override
        public final ProtocolInfo[] newArray(int size) {
            return new ProtocolInfo[size];
        }
    };

    /**
     * Both sizes come first, then both arrays, matching writeToParcel. Each array is presized
     * because readStringArray fills it and throws if the stored length differs. For one source and
     * two sinks, the stream is 1, 2, then [1, s0], then [2, k0, k1].
     */
    private ProtocolInfo(Parcel in) {
        int size1 = in.readInt();
        int size2 = in.readInt();
        mSource = new String[size1];
        mSink = new String[size2];
        in.readStringArray(mSource);
        in.readStringArray(mSink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing this order requires the same change in the Parcel constructor.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int size1 = mSource.length;
        int size2 = mSink.length;
        out.writeInt(size1);
        out.writeInt(size2);
        out.writeStringArray(mSource);
        out.writeStringArray(mSink);
    }

}
