/*
 * Copies the seven string fields of a DeviceInfo into an immutable Parcelable, so a discovered
 * device can travel in an Intent. The public constructor reads a DeviceInfo, the private one
 * rebuilds from parcel values, and writeToParcel and CREATOR must handle the fields in the same
 * order.
 */
package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.scalar.webapi.lib.devicefinder.DeviceInfo;

/**
 * A discovered device as an Intent extra: the fields of its {@link DeviceInfo}.
 */
public class PDeviceInfo implements Parcelable {
    public final String interfaceName;
    public final String usn;
    public final String uuid;
    public final String location;
    public final String server;
    public final String st;
    public final String messageBody;

    public PDeviceInfo(DeviceInfo info) {
        // A null DeviceInfo throws NullPointerException on the first field access.
        this(info.interfaceName, info.usn, info.uuid, info.location, info.server, info.st, info.messageBody);
    }

    private PDeviceInfo(String interfaceName, String usn, String uuid, String location, String server,
            String st, String messageBody) {
        this.interfaceName = interfaceName;
        this.usn = usn;
        this.uuid = uuid;
        this.location = location;
        this.server = server;
        this.st = st;
        this.messageBody = messageBody;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout: adding or reordering a field needs the same change
        // in createFromParcel, or values land in the wrong fields.
        dest.writeString(interfaceName);
        dest.writeString(usn);
        dest.writeString(uuid);
        dest.writeString(location);
        dest.writeString(server);
        dest.writeString(st);
        dest.writeString(messageBody);
    }

    public static final Creator<PDeviceInfo> CREATOR = new Creator<PDeviceInfo>() {
        @Override
        public PDeviceInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the seven readString calls fill
            // interfaceName through messageBody in the order they were written.
            return new PDeviceInfo(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public PDeviceInfo[] newArray(int size) {
            return new PDeviceInfo[size];
        }
    };
}
