/*
 * Pairs a program with one of its airings so the pair can travel in a Parcel, with reserved and
 * notified flags kept alongside. mergeWith fills gaps in this item's airing signal and program
 * image URL from another item that describes the same program on the same channel.
 */
package com.draratro.tvsideview.common.epg;

import android.os.Parcel;
import android.os.Parcelable;

public class EpgRelatedParceItem implements Parcelable {

    public static final Creator<EpgRelatedParceItem> CREATOR = new Creator<EpgRelatedParceItem>() {
        @Override
        public EpgRelatedParceItem createFromParcel(final Parcel in) {
            return new EpgRelatedParceItem(in);
        }

        @Override
        public EpgRelatedParceItem[] newArray(final int size) {
            return new EpgRelatedParceItem[size];
        }
    };

    public final ProgramRelatedParceItem program;
    public final ParceAiring airing;
    /**
     * Neither flag is written to the Parcel, so both read back as false after unparceling.
     */
    public boolean reserved;
    public boolean notified;

    public EpgRelatedParceItem(final ProgramRelatedParceItem program, final ParceAiring airing) {
        this.program = program;
        this.airing = airing;
    }

    /**
     * Reads in the same order writeToParcel writes: program first, then airing.
     */
    public EpgRelatedParceItem(final Parcel pc) {
        program = pc.readParcelable(ProgramRelatedParceItem.class.getClassLoader());
        airing = pc.readParcelable(ParceAiring.class.getClassLoader());
    }

    public ParceAiring getAiring() {
        return airing;
    }

    public ProgramRelatedParceItem getProgram() {
        return program;
    }

    public boolean isNotified() {
        return notified;
    }

    public boolean isReserved() {
        return reserved;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Requires a non-null program with a non-null id on this item, and a non-null program on the
     * target. If either airing is null, or the ids differ, nothing changes. A field is replaced
     * only when it is null or empty here, and the target's value may itself be null.
     */
    public void mergeWith(final EpgRelatedParceItem target) {
        if (getProgram().getProgramId().equals(target.getProgram().getProgramId()) && getAiring() != null && target.getAiring() != null
                && getAiring().getChannelid().equals(target.getAiring().getChannelid())) {
            if (getAiring().getSignal() == null || "".equals(getAiring().getSignal())) {
                getAiring().setSignal(target.getAiring().getSignal());
            }
            if (getProgram().getImageUrl() == null || "".equals(getProgram().getImageUrl())) {
                getProgram().setImageUrl(target.getProgram().getImageUrl());
            }
        }
    }

    public void markNotified() {
        this.notified = true;
    }

    public void setReserved(final boolean reserved) {
        this.reserved = reserved;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(program, flags);
        dest.writeParcelable(airing, flags);
    }
}
