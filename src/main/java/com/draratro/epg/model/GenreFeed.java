/*
 * Holds a feed's genre list and carries it through an Android Parcel, after the Feed base fields.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GenreFeed extends Feed {

	public static final Parcelable.Creator<GenreFeed> CREATOR = new Parcelable.Creator<GenreFeed>() {

		@Override
		public GenreFeed createFromParcel(Parcel source) {
			return new GenreFeed(source);
		}

		@Override
		public GenreFeed[] newArray(int size) {
			return new GenreFeed[size];
		}
	};

	private List<Genre> mGenres;

	public GenreFeed() {
		super();
		mGenres = new ArrayList<Genre>();
	}

	public List<Genre> genres() {
		return mGenres;
	}

	/**
	 * Keeps the given list itself, not a copy, so the caller's later changes show in genres().
	 */
	public GenreFeed genres(List<Genre> genres) {
		this.mGenres = genres;
		return this;
	}

	public GenreFeed(Parcel source) {
		super(source);
		mGenres = new ArrayList<Genre>();
		// Read after super(source) so the list follows the base fields, matching the order in
		// writeToParcel.
		source.readList(mGenres, Genre.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(mGenres);
	}

}
