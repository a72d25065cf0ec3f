/*
 * Parcelable creator that leaves all field reading to ContentVideoItemInfo's Parcel constructor.
 * newArray only allocates a typed array.
 */
package com.draratro.tvsideview.common.soap.cds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ContentVideoItemInfo from data written by its writeToParcel.
 */
final class ContentVideoItemInfoCreator implements Parcelable.Creator<ContentVideoItemInfo> {

    @Override
    public ContentVideoItemInfo createFromParcel(Parcel source) {
        return new ContentVideoItemInfo(source);
    }

    @Override
    public ContentVideoItemInfo[] newArray(int size) {
        return new ContentVideoItemInfo[size];
    }
}
