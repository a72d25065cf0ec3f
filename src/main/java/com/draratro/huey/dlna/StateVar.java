/*
 * Holds one state variable's name, data type, allowed values, optional integer range and current
 * value, and moves it between processes as a Parcelable. writeToParcel and the Parcel constructor,
 * reached through CREATOR, must handle the fields in the same order. The allowed-value count is
 * written ahead of the array so the reader can size it before readStringArray fills it. The copy
 * constructor builds its own array of allowed values, so a copy can be changed or freed without
 * touching the source.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class StateVar implements Parcelable {
	private String mName;
	private String mDataType;
	/**
	 * An empty array rather than null until free() runs, because writeToParcel and the copy
	 * constructor read its length.
	 */
	private String[] mAllowedValues;
	/**
	 * Kept as an int flag, and only the value 1 counts as having a range: 0 or 2 both make
	 * getHasAllowedRange() return false.
	 */
	private int mHasAllowedRange;
	private int mAllowedRangeMin;
	private int mAllowedRangeMax;
	private int mAllowedRangeStep;
	private String mValue;

	public StateVar() {
        this.mName = new String("");
        this.mDataType = new String("");
        this.mAllowedValues = new String[0];
        this.mValue = new String("");
    }

	public StateVar(StateVar stateVar) {
        this.mName = new String(stateVar.mName);
        this.mDataType = new String(stateVar.mDataType);
        int length = stateVar.mAllowedValues.length;
        this.mAllowedValues = new String[length];
        for (int i = 0; i < length; i++) {
        	this.mAllowedValues[i] = new String(stateVar.mAllowedValues[i]);
        }
        this.mHasAllowedRange = stateVar.mHasAllowedRange;
        this.mAllowedRangeMin = stateVar.mAllowedRangeMin;
        this.mAllowedRangeMax = stateVar.mAllowedRangeMax;
        this.mAllowedRangeStep = stateVar.mAllowedRangeStep;
        this.mValue = stateVar.mValue;
    }

    private StateVar(Parcel parcel) {
        int size;
        this.mName = parcel.readString();
        this.mDataType = parcel.readString();
        size = parcel.readInt();
        this.mAllowedValues = new String[size];
        parcel.readStringArray(this.mAllowedValues);
        this.mHasAllowedRange = parcel.readInt();
        this.mAllowedRangeMin = parcel.readInt();
        this.mAllowedRangeMax = parcel.readInt();
        this.mAllowedRangeStep = parcel.readInt();
        this.mValue = parcel.readString();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * After this, writeToParcel and the copy constructor would dereference null fields, so the
	 * object must not be parcelled or copied again.
	 */
	public void free() {
		this.mName = null;
		this.mDataType = null;
		this.mAllowedValues = null;
		this.mValue = null;
	}

	public int getAllowedRangeMax() {
		return this.mAllowedRangeMax;
	}

	public int getAllowedRangeMin() {
		return this.mAllowedRangeMin;
	}

	public int getAllowedRangeStep() {
		return this.mAllowedRangeStep;
	}

	/**
	 * Returns the internal array itself, so a caller's changes show up in this object and in later
	 * parcels.
	 */
	public String[] getAllowedValues() {
		return this.mAllowedValues;
	}

	public String getDataType() {
		return this.mDataType;
	}

	public boolean getHasAllowedRange() {
		return this.mHasAllowedRange == 1;
	}

	public String getName() {
		return this.mName;
	}

	public String getValue() {
		return this.mValue;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mName);
		dest.writeString(this.mDataType);
		dest.writeInt(this.mAllowedValues.length);
		dest.writeStringArray(this.mAllowedValues);
		dest.writeInt(this.mHasAllowedRange);
		dest.writeInt(this.mAllowedRangeMin);
		dest.writeInt(this.mAllowedRangeMax);
		dest.writeInt(this.mAllowedRangeStep);
		dest.writeString(this.mValue);
	}

	/**
	 * Android looks up this static field to rebuild StateVar objects and arrays of them from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<StateVar> CREATOR;

	static
    {
        CREATOR = new Parcelable.Creator<StateVar>() {
            @Override
            public StateVar createFromParcel(Parcel in) {
                return new StateVar(in);
            }

            @Override
            public StateVar[] newArray(int size) {
                return new StateVar[size];
            }
        };
    }

}
