package jp.co.prirolix.upnp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device information of one UPnP media server (a DMS), identified by its UDN.
 */
public class MediaServerInfo extends DeviceBaseInfo {

	public MediaServerInfo(String deviceDescription, String roc) {
		super(deviceDescription, roc);
	}

	protected MediaServerInfo(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<MediaServerInfo> CREATOR = new Parcelable.Creator<MediaServerInfo>() {
		public MediaServerInfo createFromParcel(Parcel in) {
			return new MediaServerInfo(in);
		}

		public MediaServerInfo[] newArray(int size) {
			return new MediaServerInfo[size];
		}
	};
}
