/*
 * Provider model: an EpgObject id plus a name, with a chaining setter. It parcels the base part
 * and then the name.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV service provider (broadcaster, cable or satellite operator) whose channels can be listed.
 */
public class Provider extends EpgObject {

	public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {

		@Override
		public Provider createFromParcel(Parcel source) {
			return new Provider(source);
		}

		@Override
		public Provider[] newArray(int size) {
			return new Provider[size];
		}
	};

	private String mName;

	public Provider() {
		super();
	}

	public Provider(String id, String name) {
		super(id);
		mName = name;
	}

	/**
	 * Reads the name after the base part, matching the order in writeToParcel.
	 */
	public Provider(Parcel source) {
		super(source);
		mName = source.readString();
	}

	public String name() {
		return mName;
	}

	public Provider name(String name) {
		this.mName = name;
		return this;
	}

	@Override
	public Kind kind() {
		return Kind.PROVIDER;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mName);
	}
}
