/*
 * Parcelable rating made of a list of values plus a primary value held separately. Values keep the
 * order in which addValue was called, and the primary value is not taken from the list, so it is
 * parceled on its own after the list.
 */
package com.draratro.tvsideview.common.axelspringer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RatingInfo implements Parcelable {

    public static final int MAX_VALUES = 4;

    private List<RatingValue> values;

    private RatingValue primaryValue;

    public RatingInfo() {
        values = new ArrayList<RatingValue>();
    }

    protected RatingInfo(Parcel in) {
        readFromParcel(in);
    }
    
    public void addValue(RatingValue value) {
        values.add(value);
    }

    /**
     * returns the internal list itself, so changes made through it alter this rating.
     */
    public List<RatingValue> getValues() {
        return values;
    }
    
    public void setPrimaryValue(RatingValue primaryValue) {
        this.primaryValue = primaryValue;
    }

    public RatingValue getPrimaryValue() {
        return primaryValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(values);
        parcel.writeParcelable(primaryValue, flags);
    }
    
    private void readFromParcel(Parcel in) {
        values = in.createTypedArrayList(RatingValue.CREATOR);
        // read after the list because writeToParcel writes it after the list.
        primaryValue = in.readParcelable(RatingValue.class.getClassLoader());
    }

    public static final Parcelable.Creator<RatingInfo> CREATOR = new RatingInfoCreator();
    
}
