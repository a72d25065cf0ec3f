/*
 * Immutable pair of a category index and a float offset that can be written to and rebuilt from an
 * Android Parcel through CREATOR; the int goes first, then the float.
 */
package com.velnenor.cardview;

import android.os.Parcel;
import android.os.Parcelable;

public class CardLayout$CategoryPosition implements Parcelable {
    final int mIndex;
    final float mOffset;

    private CardLayout$CategoryPosition(int index, float offset) {
        this.mIndex = index;
        this.mOffset = offset;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIndex);
        dest.writeFloat(mOffset);
    }

    /**
     * Reads in the same order writeToParcel writes; swapping the reads would turn the index's bits
     * into the offset and the reverse.
     */
    CardLayout$CategoryPosition(Parcel parcel) {
        mIndex = parcel.readInt();
        mOffset = parcel.readFloat();
    }

    @Override
    public String toString() {
        String msg = "index=" + mIndex;
        msg += ", offset=" + mOffset;
        return "{ CatPos " + msg + " }";
    }

    /**
     * Android reads this public static CREATOR field when unparceling; newArray only allocates,
     * leaving every slot null.
     */
    public static final Parcelable.Creator<CardLayout$CategoryPosition> CREATOR = new Parcelable.Creator<CardLayout$CategoryPosition>() {

        @Override
        public CardLayout$CategoryPosition createFromParcel(Parcel parcel) {
            return new CardLayout$CategoryPosition(parcel);
        }

        @Override
        public CardLayout$CategoryPosition[] newArray(int size) {
            return new CardLayout$CategoryPosition[size];
        }
    };
}
