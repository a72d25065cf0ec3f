/*
 * Serves as the Parcelable creator for RelatedContentInfo, passing the parcel to its Parcel
 * constructor, which must read fields in writeToParcel's order.
 */
package com.draratro.tvsideview.common.axelspringer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RelatedContentInfo from data written by its writeToParcel.
 */
final class RelatedContentInfoCreator implements Parcelable.Creator<RelatedContentInfo> {

    @Override
    public RelatedContentInfo createFromParcel(Parcel source) {
        return new RelatedContentInfo(source);
    }

    /**
     * Gives a typed array of the given size whose slots all start null.
     */
    @Override
    public RelatedContentInfo[] newArray(int size) {
        return new RelatedContentInfo[size];
    }
}
