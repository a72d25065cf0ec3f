/*
 * Rebuilds ServiceBaseInfo objects for CREATOR through the protected Parcel constructor and sizes
 * arrays for parcel reads.
 */
package jp.co.prirolix.upnp;

import android.os.Parcel;
import android.os.Parcelable;

final class ServiceBaseInfoCreator
		implements Parcelable.Creator<ServiceBaseInfo> {

		@Override
		public ServiceBaseInfo createFromParcel(Parcel in) {
			return new ServiceBaseInfo(in);
		}

		@Override
		public ServiceBaseInfo[] newArray(int size) {
			return new ServiceBaseInfo[size];
		}
}
