/*
 * Rebuilds a StoreType from the single int that StoreType.writeToParcel wrote, and allocates typed
 * arrays for Parcel array reads.
 */
package jp.co.prirolix.dlna.dn.api;

import android.os.Parcel;
import android.os.Parcelable;

final class StoreTypeCreator implements Parcelable.Creator<StoreType> {
    public StoreType createFromParcel(Parcel in) {
        int ordinal = in.readInt();
        // Compares the int it reads against each constant's ordinal in turn.
        if (ordinal == StoreType.AUTO.ordinal()) {
            return StoreType.AUTO;
        } else if (ordinal == StoreType.CLEARTEXT.ordinal()) {
            return StoreType.CLEARTEXT;
        } else if (ordinal == StoreType.SD_VIDEO.ordinal()) {
            return StoreType.SD_VIDEO;
        } else if (ordinal == StoreType.LOCAL_ENCRYPT.ordinal()) {
            return StoreType.LOCAL_ENCRYPT;
        } else if (ordinal == StoreType.LOCAL_CLEARTEXT.ordinal()) {
            return StoreType.LOCAL_CLEARTEXT;
        } else {
            // Any int that matches none of the checks above, including values outside the enum's
            // range such as -1 or 9, yields CPRM.
            return StoreType.CPRM;
        }
    }

    public StoreType[] newArray(int size) {
        return new StoreType[size];
    }
}
