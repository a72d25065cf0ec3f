/*
 * Describes an input signal as an EpgObject of kind SIGNAL: an input name, a list of signal info
 * strings and a list of ISDB entries. Each ISDB entry holds a signal, a one-touch key and a
 * broadcast type as strings. The add and setter methods return this, so calls can be chained.
 * Signal and the nested IsdbSignal each write their fields to a Parcel, after any base state, and
 * read them back in the same order.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Signal extends EpgObject
{

    public static final Parcelable.Creator<Signal> CREATOR = new Parcelable.Creator<Signal>() {
        public Signal createFromParcel(Parcel in) {
            return new Signal(in);
        }

        public Signal[] newArray(int size) {
            return new Signal[size];
        }
    };
    private String mInput;
    private List<String> mSignalInfo = new ArrayList<String>();
    private List<IsdbSignal> mIsdbSignals = new ArrayList<IsdbSignal>();

    public Signal() {
    }

    /**
     * Reads in the exact order that writeToParcel writes: input, then the info strings, then the
     * ISDB entries.
     */
    public Signal(Parcel in)
    {
        super(in);

        mInput = in.readString();
        in.readList(mSignalInfo, String.class.getClassLoader());
        // Nested entries are rebuilt through IsdbSignal.CREATOR, which readList finds through the
        // given class loader.
        in.readList(mIsdbSignals, IsdbSignal.class.getClassLoader());
    }

    public Signal addIsdbSignal(IsdbSignal isdbSignal)
    {
        mIsdbSignals.add(isdbSignal);

        return this;
    }

    public Signal addSignalInfo(String signalInfo)
    {
        mSignalInfo.add(signalInfo);

        return this;
    }

    public List<IsdbSignal> isdbSignal() {
        return mIsdbSignals;
    }

    public String input() {
        return mInput;
    }

    public Signal input(String input)
    {
        mInput = input;

        return this;
    }

    @Override
    public Kind kind() {
        return Kind.SIGNAL;
    }

    public List<String> signalInfo() {
        return mSignalInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeString(mInput);
        dest.writeList(mSignalInfo);
        dest.writeList(mIsdbSignals);
    }

    /**
     * One ISDB entry; the constructor taking a Parcel reads signal, one-touch key and broadcast
     * type in that order, matching writeToParcel.
     */
    public static class IsdbSignal implements Parcelable
    {
        
		public static final Parcelable.Creator<IsdbSignal> CREATOR = new Parcelable.Creator<IsdbSignal>() {

            public IsdbSignal createFromParcel(Parcel parcel) {
                return new IsdbSignal(parcel);
            }

            public IsdbSignal[] newArray(int size) {
                return new IsdbSignal[size];
            }
        };
        String mBroadcastType;
        String mOneTouchKey;
        String mSignal;

        public IsdbSignal(Parcel in)
        {
            mSignal = in.readString();
            mOneTouchKey = in.readString();
            mBroadcastType = in.readString();
        }

        public IsdbSignal(String signal, String oneTouchKey, String broadcastType)
        {
            mSignal = signal;
            mOneTouchKey = oneTouchKey;
            mBroadcastType = broadcastType;
        }

        public String broadcastType() {
            return mBroadcastType;
        }

        @Override
        public int describeContents()
        {
            // None of the fields is a file descriptor, so there are no special contents to flag.
            return 0;
        }

        public String oneTouchKey() {
            return mOneTouchKey;
        }

        public String signal() {
            return mSignal;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(mSignal);
            dest.writeString(mOneTouchKey);
            dest.writeString(mBroadcastType);
        }
    }
}
