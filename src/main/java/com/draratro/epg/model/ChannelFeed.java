/*
 * Holds a feed's list of channels and carries it through an Android Parcel, writing the list after
 * the Feed base fields and reading it back in the same order.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChannelFeed extends Feed {

	public static final Parcelable.Creator<ChannelFeed> CREATOR = new Parcelable.Creator<ChannelFeed>() {

		@Override
		public ChannelFeed createFromParcel(Parcel source) {
			return new ChannelFeed(source);
		}

		@Override
		public ChannelFeed[] newArray(int size) {
			return new ChannelFeed[size];
		}
	};

	private List<Channel> mChannels = new ArrayList<Channel>();

	public ChannelFeed() {
		super();
	}

	public List<Channel> channels() {
		return mChannels;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes by the caller show through
	 * channels().
	 */
	public ChannelFeed channels(List<Channel> channels) {
		this.mChannels = channels;
		return this;
	}

	public ChannelFeed(Parcel source) {
		super(source);
		this.mChannels = new ArrayList<Channel>();
		source.readList(mChannels, Channel.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(this.mChannels);
	}
}
