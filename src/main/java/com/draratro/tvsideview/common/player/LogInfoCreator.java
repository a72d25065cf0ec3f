package com.draratro.tvsideview.common.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LogInfo's Parcelable creator: reads an entry back in the order LogInfo writes it.
 */
class LogInfoCreator implements Parcelable.Creator<LogInfo> {

    @Override
    public LogInfo createFromParcel(Parcel source) {
        return new LogInfo(source);
    }

    @Override
    public LogInfo[] newArray(int size) {
        return new LogInfo[size];
    }
}
