package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A program genre; a top-level genre may carry its sub-genres as children.
 */
public class Genre extends EpgObject {

	public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {

		@Override
		public Genre createFromParcel(Parcel source) {
			return new Genre(source);
		}

		@Override
		public Genre[] newArray(int size) {
			return new Genre[size];
		}
	};

	private String mName;
	private final List<Genre> mChildren = new ArrayList<Genre>();

	public Genre() {
		super();
	}

	public Genre(String id, String name) {
		super(id);
		mName = name;
	}

	public Genre(Parcel source) {
		super(source);
		mName = source.readString();
		source.readList(mChildren, Genre.class.getClassLoader());
	}

	public String name() {
		return mName;
	}

	public Genre name(String name) {
		this.mName = name;
		return this;
	}

	public List<Genre> children() {
		return mChildren;
	}

	public Genre addChild(Genre child) {
		mChildren.add(child);
		return this;
	}

	@Override
	public Kind kind() {
		return Kind.GENRE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mName);
		dest.writeList(mChildren);
	}
}
