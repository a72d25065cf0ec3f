/*
 * Holds a play mode and a recording quality mode as two strings, and converts them to and from
 * bytes through a Parcel. toByteArray marshals what writeToParcel writes. blob2TransportSettings
 * unmarshals such bytes and reads the two strings back, in the same order, through the private
 * Parcel constructor. CREATOR exposes that constructor to Android's Parcelable machinery.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class TransportSettings implements Parcelable {
	
	private String mPlayMode;
	private String mRecQualityMode;
	
	public TransportSettings() {
        this.mPlayMode = new String("");
        this.mRecQualityMode = new String("");
    }
	
	public TransportSettings(TransportSettings transportSettings) {
        // Both modes of the source must be non-null, since each one is copied with new String.
        this.mPlayMode = new String(transportSettings.mPlayMode);
        this.mRecQualityMode = new String(transportSettings.mRecQualityMode);
    }
	
	private TransportSettings(Parcel parcel) {
        this.mPlayMode = parcel.readString();
        this.mRecQualityMode = parcel.readString();
    }
	
	/**
	 * The blob must be non-null and laid out as toByteArray produces it: play mode first, then
	 * recording quality mode.
	 */
	public static TransportSettings blob2TransportSettings(byte[] blob) {
		TransportSettings localTransportSettings;
		Parcel parcel = Parcel.obtain();
        parcel.unmarshall(blob, 0, blob.length);
        // Rewinds so reading starts at the first string.
        parcel.setDataPosition(0);
        localTransportSettings = new TransportSettings(parcel);
        parcel.recycle();
        return localTransportSettings;
    }
	
	/**
	 * Afterwards both getters return null.
	 */
	private void free() {
        this.mPlayMode = null;
        this.mRecQualityMode = null;
    }
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getPlayMode() {
		return this.mPlayMode;
	}
	
	public String getRecQualityMode() {
        return this.mRecQualityMode;
    }
	
	public byte[] toByteArray() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] marshall = parcel.marshall();
        byte[] byteArray = new byte[marshall.length];
        System.arraycopy(marshall, 0, byteArray, 0, byteArray.length);
        parcel.recycle();
        return byteArray;
    }
	
	@Override
	public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mPlayMode);
        out.writeString(this.mRecQualityMode);
    }
	
	public static final Parcelable.Creator<TransportSettings> CREATOR;
    
    static {
        CREATOR = new Parcelable.Creator<TransportSettings>() {

			@Override
			public final TransportSettings createFromParcel(Parcel source) {
                return new TransportSettings(source);
            }

			@Override
			public final TransportSettings[] newArray(int size) {
                return new TransportSettings[size];
            }
        };
    }
}
