package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the lists a request returns (channels, genres, programs, providers). It holds no fields
 * of its own; subclasses parcel their lists after calling super.
 */
public abstract class Feed implements Parcelable {

	public Feed() {
	}

	public Feed(Parcel source) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
