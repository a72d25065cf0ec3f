/*
 * Serves as the Parcelable creator for RatingValue, passing the parcel to its Parcel constructor,
 * which reads fields in writeToParcel's order.
 */
package com.draratro.tvsideview.common.axelspringer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RatingValue from data written by its writeToParcel.
 */
final class RatingValueCreator implements Parcelable.Creator<RatingValue> {

    @Override
    public RatingValue createFromParcel(Parcel source) {
        return new RatingValue(source);
    }

    /**
     * Gives a typed array of the given size whose slots all start null.
     */
    @Override
    public RatingValue[] newArray(int size) {
        return new RatingValue[size];
    }
}
