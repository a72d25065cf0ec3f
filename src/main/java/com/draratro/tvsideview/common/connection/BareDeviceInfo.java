/*
 * Immutable pair of a device id and an enabled flag that can be passed through an Android Parcel.
 */
package com.draratro.tvsideview.common.connection;

import android.os.Parcel;
import android.os.Parcelable;

public class BareDeviceInfo implements Parcelable {

    public final String deviceId;

    public final boolean enabled;

    public BareDeviceInfo(String deviceId, boolean enabled) {
        this.deviceId = deviceId;
        this.enabled = enabled;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them: the string first, then the int.
     */
    public BareDeviceInfo(Parcel in) {
        deviceId = in.readString();
        // The flag is stored inverted, 0 for enabled and 1 for disabled, to match writeToParcel;
        // any value other than 0 reads as false.
        enabled = in.readInt() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(!enabled ? 1 : 0);
    }

    public static final Creator<BareDeviceInfo> CREATOR = new Creator<BareDeviceInfo>() {

        @Override
        public BareDeviceInfo createFromParcel(Parcel in) {
            return new BareDeviceInfo(in);
        }

        @Override
        public BareDeviceInfo[] newArray(int size) {
            return new BareDeviceInfo[size];
        }
    };
}
