package com.draratro.huey.dlna;

import android.os.Parcel;

/**
 * One GENA event of a subscribed renderer service as HueyGenaObserver passes it on: the device
 * udn and its changed state variables, name and value by index. It is read from its marshalled
 * Parcel form (udn, count, then each name and value), like the other blobs of the UPnP stack.
 */
public class HueyGenaEvent {
    public String mUdn;
    public int mStateVariablesNum;
    public String[] mName;
    public String[] mValue;

    private HueyGenaEvent(Parcel parcel) {
        mUdn = parcel.readString();
        mStateVariablesNum = parcel.readInt();
        mName = new String[mStateVariablesNum];
        mValue = new String[mStateVariablesNum];
        for (int i = 0; i < mStateVariablesNum; i++) {
            mName[i] = parcel.readString();
            mValue[i] = parcel.readString();
        }
    }

    public static HueyGenaEvent blob2HueyGenaEvent(byte[] blob) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(blob, 0, blob.length);
        // Rewind after unmarshall, otherwise reading starts at the end of the data.
        parcel.setDataPosition(0);
        HueyGenaEvent event = new HueyGenaEvent(parcel);
        parcel.recycle();
        return event;
    }
}
