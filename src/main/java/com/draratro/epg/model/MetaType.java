/*
 * A string-keyed Atom that carries one extra string value, which is written to and read from a
 * Parcel right after the Atom's own fields.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.metafrontclient.util.Atom;

public class MetaType extends Atom<String> {

	public static final Parcelable.Creator<MetaType> CREATOR = new Parcelable.Creator<MetaType>() {

		@Override
		public MetaType createFromParcel(Parcel source) {
			return new MetaType(source);
		}

		@Override
		public MetaType[] newArray(int size) {
			return new MetaType[size];
		}
	};

	private String mValue;

	/**
	 * Starts with an empty id and a null value until value(String) is called.
	 */
	public MetaType() {
		super("");
	}

	/**
	 * @return the metavalue
	 */
	public String value() {
		return mValue;
	}

	public MetaType(Parcel source) {
		super(source);
		mValue = source.readString();
	}

	/**
	 * @param value
	 *            the metavalue to set
	 */
	public MetaType value(String value) {
		this.mValue = value;
		return this;
	}

	/**
	 * Leaves the value null; set it with value(String), which returns this for chaining.
	 */
	public MetaType(String id) {
		super(id);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mValue);
	}

}
