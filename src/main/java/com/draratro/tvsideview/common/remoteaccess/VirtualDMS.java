package com.draratro.tvsideview.common.remoteaccess;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A virtual DMS that the DLNA proxy publishes on this device for a remote recorder. Sent with the
 * OnVirtualDMSCreated / OnVirtualDMSDestroyed broadcasts and returned by GetVirtualDMSInfo.
 */
public class VirtualDMS implements Parcelable {

    /** Device ID of the remote server. */
    public final String deviceId;

    /** UDN of the virtual DMS, as announced on this device. */
    public final String udn;

    /** UUID of the original (remote) server. */
    public final String serverUuid;

    /** Port of the device description on localhost; -1 for destroyed events. */
    public final int port;

    /** Path of the device description; null for destroyed events. */
    public final String path;

    public VirtualDMS(String deviceId, String udn, String serverUuid, int port, String path) {
        this.deviceId = deviceId;
        this.udn = udn;
        this.serverUuid = serverUuid;
        this.port = port;
        this.path = path;
    }

    public VirtualDMS(Parcel parcel) {
        deviceId = parcel.readString();
        udn = parcel.readString();
        serverUuid = parcel.readString();
        port = parcel.readInt();
        path = parcel.readString();
    }

    public static final Creator<VirtualDMS> CREATOR = new Creator<VirtualDMS>() {
        @Override
        public VirtualDMS[] newArray(int size) {
            return new VirtualDMS[size];
        }

        @Override
        public VirtualDMS createFromParcel(Parcel source) {
            return new VirtualDMS(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeString(deviceId);
        dest.writeString(udn);
        dest.writeString(serverUuid);
        dest.writeInt(port);
        dest.writeString(path);
    }
}
