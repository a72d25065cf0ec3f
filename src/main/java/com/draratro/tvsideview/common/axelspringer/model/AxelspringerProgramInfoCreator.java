/*
 * Serves as the Parcelable creator that hands each parcel to the Parcel constructor of
 * AxelspringerProgramInfo, which must read the values in the order writeToParcel wrote them.
 */
package com.draratro.tvsideview.common.axelspringer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AxelspringerProgramInfo from data written by its writeToParcel.
 */
final class AxelspringerProgramInfoCreator implements Parcelable.Creator<AxelspringerProgramInfo> {

    @Override
    public AxelspringerProgramInfo createFromParcel(Parcel source) {
        return new AxelspringerProgramInfo(source);
    }

    /**
     * Gives an array of the requested size with every slot null, for the framework to fill while
     * it unparcels.
     */
    @Override
    public AxelspringerProgramInfo[] newArray(int size) {
        return new AxelspringerProgramInfo[size];
    }
}
