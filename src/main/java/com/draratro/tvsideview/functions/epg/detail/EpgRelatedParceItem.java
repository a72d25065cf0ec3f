/*
 * Bundles a program item and one of its airings into a single Parcelable so the two can travel
 * together, for example in an Intent or Bundle. Each field is written and read back as a nested
 * Parcelable.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.ProgramRelatedParceItem;

public class EpgRelatedParceItem implements Parcelable {
    public final ProgramRelatedParceItem program;
    public final ParceAiring airing;

    /**
     * Reads program before airing, matching the write order in writeToParcel. Swapping either side
     * would give each field the other's data.
     */
    public EpgRelatedParceItem(Parcel in) {
        program = in.readParcelable(ProgramRelatedParceItem.class.getClassLoader());
        airing = in.readParcelable(ParceAiring.class.getClassLoader());
    }

    public EpgRelatedParceItem(ProgramRelatedParceItem program, ParceAiring airing) {
        this.program = program;
        this.airing = airing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(program, flags);
        dest.writeParcelable(airing, flags);
    }

    public static final Creator<EpgRelatedParceItem> CREATOR = new Creator<EpgRelatedParceItem>() {
        @Override
        public EpgRelatedParceItem createFromParcel(Parcel in) {
            return new EpgRelatedParceItem(in);
        }

        @Override
        public EpgRelatedParceItem[] newArray(int size) {
            return new EpgRelatedParceItem[size];
        }
    };

    public ParceAiring getAiring() {
        return airing;
    }

    public ProgramRelatedParceItem getProgram() {
        return program;
    }

}
