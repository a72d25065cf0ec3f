/*
 * Carries a transport's state code, status string and speed string, and converts them to and from
 * a byte array by way of a Parcel. toByteArray writes the fields with writeToParcel and marshals
 * them. blob2TransportInfo unmarshals such bytes and reads them back through the private Parcel
 * constructor, which must follow the same int, string, string order. CREATOR offers that
 * constructor to Android's Parcelable machinery.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class TransportInfo implements Parcelable {
	private int mState;
	private String mStatus;
	private String mSpeed;
	
	public static final String TRANSPORT_STATUS_OK = "OK";
	public static final String TRANSPORT_STATUS_ERROR_OCCURRED = "ERROR_OCCURRED";
	
	public static final int TRANSPORT_STATE_STOPPED = 0;
	public static final int TRANSPORT_STATE_PLAYING = 1;
	public static final int TRANSPORT_STATE_TRANSITIONING = 2;
	public static final int TRANSPORT_STATE_PAUSED_PLAYBACK = 3;
	public static final int TRANSPORT_STATE_PAUSED_RECORDING = 4;
	public static final int TRANSPORT_STATE_RECORDING = 5;
	public static final int TRANSPORT_STATE_NO_MEDIA_PRESENT = 6;
	
	public TransportInfo() {
        // -1 matches none of the TRANSPORT_STATE_ constants, so an unfilled instance can be told
        // apart from every real state.
        this.mState = -1;
        this.mStatus = new String("");
        this.mSpeed = new String("");
    }
	
	/**
	 * Stores the strings as given, without copying them as the copy constructor does.
	 */
	public TransportInfo(int state, String status, String speed) {
        this.mState = state;
        this.mStatus = status;
        this.mSpeed = speed;
    }
	
	public TransportInfo(TransportInfo transportInfo) {
        this.mState = transportInfo.mState;
        this.mStatus = new String(transportInfo.mStatus);
        this.mSpeed = new String(transportInfo.mSpeed);
    }
	
	private TransportInfo(Parcel parcel) {
		this.mState = parcel.readInt();
        this.mStatus = parcel.readString();
        this.mSpeed = parcel.readString();
    }
	
	public static TransportInfo blob2TransportInfo(byte[] bytes) {
        // A null blob gives null rather than an empty TransportInfo.
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds so the constructor starts at the first field that toByteArray wrote.
        parcel.setDataPosition(0);
        
        TransportInfo transportInfo = new TransportInfo(parcel);
        // The new object holds only values already read out, so the Parcel can go back to the pool
        // right away.
        parcel.recycle();
        return transportInfo;
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	public void free() {
        this.mStatus = null;
        this.mSpeed = null;
    }
	
	public final String getSpeed() {
        return this.mSpeed;
    }
	
	public final int getState() {
        return this.mState;
    }
	
	public final String getStatus() {
        return this.mStatus;
    }

	public byte[] toByteArray() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] marshall = parcel.marshall();
        // A fresh array that the caller can keep after the Parcel is recycled.
        byte[] byteArray = new byte[marshall.length];
        System.arraycopy(marshall, 0, byteArray, 0, byteArray.length);
        parcel.recycle();
        return byteArray;
    }
	
	@Override
	public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.mState);
        out.writeString(this.mStatus);
        out.writeString(this.mSpeed);
    }
	
	public static final Parcelable.Creator<TransportInfo> CREATOR;
    
    static {
        CREATOR = new Parcelable.Creator<TransportInfo>() {

			@Override
            public final TransportInfo createFromParcel(Parcel source) {
                return new TransportInfo(source);
            }

            @Override
            public final TransportInfo[] newArray(int size) {
                return new TransportInfo[size];
            }
        };
    }
}
