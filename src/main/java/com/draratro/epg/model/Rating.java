/*
 * Parental rating model: an EpgObject id plus a code and the system it belongs to, with chaining
 * setters. Both strings are parcelled after the base part.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parental rating of a program: its code within a rating system.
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

	private String mCode;
	private String mSystem;

	public Rating() {
		super();
	}

	public Rating(String id) {
		super(id);
	}

	/**
	 * Reads code and then system, the same order writeToParcel writes them.
	 */
	public Rating(Parcel source) {
		super(source);
		mCode = source.readString();
		mSystem = source.readString();
	}

	public String code() {
		return mCode;
	}

	public Rating code(String code) {
		this.mCode = code;
		return this;
	}

	/**
	 * The rating system the code belongs to.
	 */
	public String system() {
		return mSystem;
	}

	public Rating system(String system) {
		this.mSystem = system;
		return this;
	}

	@Override
	public Kind kind() {
		return Kind.RATING;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mCode);
		dest.writeString(mSystem);
	}
}
