package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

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
	private Genre mParent;
	/** Images of the genre by size, then by layout; kept in memory only, not parcelled. */
	private final SparseArray<SparseArray<Image>> mImages = new SparseArray<SparseArray<Image>>();

	public Genre() {
		super();
	}

	public Genre(String id) {
		super(id);
	}

	public Genre(String id, String name) {
		super(id);
		mName = name;
	}

	public Genre(Parcel source) {
		super(source);
		mName = source.readString();
		source.readList(mChildren, Genre.class.getClassLoader());
		for (Genre child : mChildren) {
			child.mParent = this;
		}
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
		child.mParent = this;
		return this;
	}

	/**
	 * The genre this one was added to with addChild, or null for a top-level genre.
	 */
	public Genre parent() {
		return mParent;
	}

	public SparseArray<SparseArray<Image>> images() {
		return mImages;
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
