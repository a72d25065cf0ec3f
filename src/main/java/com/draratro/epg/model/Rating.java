package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parental rating of a program; the id is the rating code.
 */
public class Rating extends EpgObject {

	public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {

		@Override
		public Rating createFromParcel(Parcel source) {
			return new Rating(source);
		}

		@Override
		public Rating[] newArray(int size) {
			return new Rating[size];
		}
	};

	public Rating() {
		super();
	}

	public Rating(String id) {
		super(id);
	}

	public Rating(Parcel source) {
		super(source);
	}

	@Override
	public Kind kind() {
		return Kind.RATING;
	}
}
