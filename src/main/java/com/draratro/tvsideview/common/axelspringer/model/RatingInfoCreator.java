/*
 * Serves as the Parcelable creator for RatingInfo, passing the parcel to its Parcel constructor,
 * which reads fields in writeToParcel's order.
 */
package com.draratro.tvsideview.common.axelspringer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RatingInfo from data written by its writeToParcel.
 */
final class RatingInfoCreator implements Parcelable.Creator<RatingInfo> {

    @Override
    public RatingInfo createFromParcel(Parcel source) {
        return new RatingInfo(source);
    }

    /**
     * Gives a typed array of the given size whose slots all start null.
     */
    @Override
    public RatingInfo[] newArray(int size) {
        return new RatingInfo[size];
    }
}
