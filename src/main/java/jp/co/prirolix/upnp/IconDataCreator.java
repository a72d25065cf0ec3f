/*
 * Rebuilds IconData objects for CREATOR through the Parcel constructor and sizes arrays for parcel
 * reads.
 */
package jp.co.prirolix.upnp;

import android.os.Parcel;
import android.os.Parcelable;

final class IconDataCreator implements Parcelable.Creator<IconData> {

	@Override
	public IconData createFromParcel(Parcel source) {
		return new IconData(source);
	}

	@Override
	public IconData[] newArray(int size) {
		return new IconData[size];
	}
}
