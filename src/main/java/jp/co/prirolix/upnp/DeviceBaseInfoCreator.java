/*
 * Rebuilds DeviceBaseInfo objects for CREATOR through the protected Parcel constructor and sizes
 * arrays for parcel array reads.
 */
package jp.co.prirolix.upnp;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceBaseInfoCreator implements Parcelable.Creator<DeviceBaseInfo> {

	@Override
	public DeviceBaseInfo createFromParcel(Parcel source) {
		return new DeviceBaseInfo(source);
	}

	@Override
	public DeviceBaseInfo[] newArray(int size) {
		return new DeviceBaseInfo[size];
	}
}
