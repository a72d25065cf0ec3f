/*
 * Carries one virtual server's data across a Parcel. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in the same order.
 * The service list is parcelled with WebAPIVirtualServiceInfo's own CREATOR.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Information of a virtual server bound to another device (GetServerInfo); sent with
 * WebApiProxyClient.ACTION_GET_VIRTUAL_SERVER_INFO.
 */
public class WebAPIVirtualServerInfo implements Parcelable {

    /** UDN of the device the virtual server is bound to. */
    public final String uuid;
    public final String name;
    public final String id;
    public final long serviceCount;
    public final List<WebAPIVirtualServiceInfo> services;

    public WebAPIVirtualServerInfo(String uuid, String name, String id, long serviceCount,
            List<WebAPIVirtualServiceInfo> services) {
        this.uuid = uuid;
        this.name = name;
        this.id = id;
        this.serviceCount = serviceCount;
        this.services = services;
    }

    public WebAPIVirtualServerInfo(Parcel parcel) {
        uuid = parcel.readString();
        name = parcel.readString();
        id = parcel.readString();
        serviceCount = parcel.readLong();
        // readTypedList fills a list it is given, so an empty one is made first. After
        // unparcelling, services is never null.
        services = new ArrayList<WebAPIVirtualServiceInfo>();
        parcel.readTypedList(services, WebAPIVirtualServiceInfo.CREATOR);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the object from a Parcel.
     */
    public static final Creator<WebAPIVirtualServerInfo> CREATOR = new Creator<WebAPIVirtualServerInfo>() {
        @Override
        public WebAPIVirtualServerInfo[] newArray(int size) {
            return new WebAPIVirtualServerInfo[size];
        }

        @Override
        public WebAPIVirtualServerInfo createFromParcel(Parcel source) {
            return new WebAPIVirtualServerInfo(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(id);
        // serviceCount travels as a separate value and is not checked against the size of
        // services.
        dest.writeLong(serviceCount);
        dest.writeTypedList(services);
    }
}
