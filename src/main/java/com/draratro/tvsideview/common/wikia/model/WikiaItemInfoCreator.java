/*
 * Parcel reading for WikiaItemInfo: createFromParcel hands the whole parcel to the WikiaItemInfo
 * constructor that takes a Parcel, and newArray returns an empty array of the asked size.
 */
package com.draratro.tvsideview.common.wikia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds WikiaItemInfo from data written by its writeToParcel.
 */
final class WikiaItemInfoCreator implements Parcelable.Creator<WikiaItemInfo> {

    @Override
    public WikiaItemInfo createFromParcel(Parcel source) {
        return new WikiaItemInfo(source);
    }

    @Override
    public WikiaItemInfo[] newArray(int size) {
        return new WikiaItemInfo[size];
    }
}
