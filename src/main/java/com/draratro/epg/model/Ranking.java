/*
 * Ranking model holding four long values: rank, score, views and count. Each has a getter and a
 * setter that returns this. The no-arg constructor leaves all four at 0. The parcel carries them
 * in a fixed order after the base part.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A program's place in a ranking: its rank, and the score (popular ranking) or view count (viewed
 * ranking) it was ranked by.
 */
public class Ranking extends EpgObject {

	public static final Parcelable.Creator<Ranking> CREATOR = new Parcelable.Creator<Ranking>() {

		@Override
		public Ranking createFromParcel(Parcel source) {
			return new Ranking(source);
		}

		@Override
		public Ranking[] newArray(int size) {
			return new Ranking[size];
		}
	};

	private long mRank;
	private long mScore;
	private long mViews;
	private long mCount;

	public Ranking() {
		super();
	}

	/**
	 * The reads must follow the write order in writeToParcel: rank, score, views, count. Swapping
	 * two would silently exchange their values.
	 */
	public Ranking(Parcel source) {
		super(source);
		mRank = source.readLong();
		mScore = source.readLong();
		mViews = source.readLong();
		mCount = source.readLong();
	}

	public long rank() {
		return mRank;
	}

	public Ranking rank(long rank) {
		this.mRank = rank;
		return this;
	}

	public long score() {
		return mScore;
	}

	public Ranking score(long score) {
		this.mScore = score;
		return this;
	}

	public long views() {
		return mViews;
	}

	public Ranking views(long views) {
		this.mViews = views;
		return this;
	}

	public long count() {
		return mCount;
	}

	public Ranking count(long count) {
		this.mCount = count;
		return this;
	}

	@Override
	public Kind kind() {
		return Kind.RANKING;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(mRank);
		dest.writeLong(mScore);
		dest.writeLong(mViews);
		dest.writeLong(mCount);
	}
}
