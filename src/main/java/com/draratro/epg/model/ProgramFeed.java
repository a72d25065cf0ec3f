/*
 * Collects Program objects, added one by one through add or replaced as a whole through
 * programs(List). Its parcel methods only pass through to the Feed base class.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProgramFeed extends Feed
{

    public static final Parcelable.Creator<ProgramFeed> CREATOR = new Parcelable.Creator<ProgramFeed>() {
        public ProgramFeed createFromParcel(Parcel in) {
            return new ProgramFeed(in);
        }

        public ProgramFeed[] newArray(int size) {
            return new ProgramFeed[size];
        }
    };
    /**
     * Starts empty; programs(List) swaps in the caller's list itself, so later calls to add append
     * to that list.
     */
    private List<Program> mPrograms = new ArrayList<Program>();

    public ProgramFeed() {
    }

    public ProgramFeed(Parcel in)
    {
        super(in);
    }

    public ProgramFeed add(Program program)
    {
        mPrograms.add(program);

        return this;
    }

    public List<Program> programs() {
        return mPrograms;
    }

    public ProgramFeed programs(List<Program> programs)
    {
        mPrograms = programs;

        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }
}
