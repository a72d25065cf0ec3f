/*
 * Carries one virtual service and its per-port data across a Parcel: two strings and a count, then
 * seven lists. writeToParcel and the Parcel constructor must walk the fields in the same order
 * with matching types. The Long lists are read through readLongList.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One service of a virtual server (GetServerInfo). The seven port lists are parallel: index i of
 * each list describes the same port.
 */
public class WebAPIVirtualServiceInfo implements Parcelable {
    public final String serviceName;
    public final String serviceUrl;
    public final long servicePortCount;
    public final List<String> portDescriptions;
    public final List<String> portAddresses;
    public final List<Long> portNumbers;
    public final List<String> remoteAddresses;
    public final List<Long> remotePortNumbers;
    public final List<Long> cryptoTypes;
    public final List<Long> filterTypes;

    public WebAPIVirtualServiceInfo(String serviceName, String serviceUrl, long servicePortCount,
            List<String> portDescriptions, List<String> portAddresses, List<Long> portNumbers,
            List<String> remoteAddresses, List<Long> remotePortNumbers, List<Long> cryptoTypes,
            List<Long> filterTypes) {
        this.serviceName = serviceName;
        this.serviceUrl = serviceUrl;
        this.servicePortCount = servicePortCount;
        this.portDescriptions = portDescriptions;
        this.portAddresses = portAddresses;
        this.portNumbers = portNumbers;
        this.remoteAddresses = remoteAddresses;
        this.remotePortNumbers = remotePortNumbers;
        this.cryptoTypes = cryptoTypes;
        this.filterTypes = filterTypes;
    }

    /**
     * Each read must match the write at the same position. For example, the fourth value is read
     * with createStringArrayList because writeStringList wrote it, and portNumbers is read with
     * readLongList because writeList wrote it. Swapping the two would misread every later field.
     */
    public WebAPIVirtualServiceInfo(Parcel parcel) {
        serviceName = parcel.readString();
        serviceUrl = parcel.readString();
        servicePortCount = parcel.readLong();
        portDescriptions = parcel.createStringArrayList();
        portAddresses = parcel.createStringArrayList();
        portNumbers = readLongList(parcel);
        remoteAddresses = parcel.createStringArrayList();
        remotePortNumbers = readLongList(parcel);
        cryptoTypes = readLongList(parcel);
        filterTypes = readLongList(parcel);
    }

    /**
     * readList appends into the list it is handed, so a new ArrayList is made for it, and the Long
     * class loader is passed for reading the boxed elements. Each call returns a fresh non-null
     * list.
     */
    private static List<Long> readLongList(Parcel parcel) {
        List<Long> list = new ArrayList<Long>();
        parcel.readList(list, Long.class.getClassLoader());
        return list;
    }

    /**
     * WebAPIVirtualServerInfo's readTypedList uses this CREATOR, and Android uses it too when
     * unparcelling this type.
     */
    public static final Creator<WebAPIVirtualServiceInfo> CREATOR = new Creator<WebAPIVirtualServiceInfo>() {
        @Override
        public WebAPIVirtualServiceInfo[] newArray(int size) {
            return new WebAPIVirtualServiceInfo[size];
        }

        @Override
        public WebAPIVirtualServiceInfo createFromParcel(Parcel source) {
            return new WebAPIVirtualServiceInfo(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeString(serviceName);
        dest.writeString(serviceUrl);
        // servicePortCount is written as is, and nothing here checks it against the list sizes.
        dest.writeLong(servicePortCount);
        dest.writeStringList(portDescriptions);
        dest.writeStringList(portAddresses);
        dest.writeList(portNumbers);
        dest.writeStringList(remoteAddresses);
        dest.writeList(remotePortNumbers);
        dest.writeList(cryptoTypes);
        dest.writeList(filterTypes);
    }
}
