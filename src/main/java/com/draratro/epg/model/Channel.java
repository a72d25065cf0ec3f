/*
 * Channel model built on EpgObject, with setters that return this for chaining. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, after the base part:
 * name, display name, number, provider, images, signal, broadcast type. Changing either side means
 * changing the other to match.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A TV channel: its id, name, short display name, channel number, the provider it was listed
 * for, its logos and its tuning signal.
 */
public class Channel extends EpgObject {

	/**
	 * Used by Android to rebuild a Channel from a parcel, through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {

		@Override
		public Channel createFromParcel(Parcel source) {
			return new Channel(source);
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};

	private String mName;
	private String mDisplayName;
	private String mNumber;
	private Provider mProvider;
	/**
	 * Final and never replaced. images() returns this live list, so callers that change it change
	 * the channel.
	 */
	private final List<Image> mImages = new ArrayList<Image>();
	private Signal mSignal;
	private String mBroadcastType;

	public Channel() {
		super();
	}

	public Channel(String id) {
		super(id);
	}

	/**
	 * The display name, signal and broadcast type stay null, and the image list stays empty.
	 */
	public Channel(String id, String name, String number, Provider provider) {
		super(id);
		mName = name;
		mNumber = number;
		mProvider = provider;
	}

	public Channel(Parcel source) {
		super(source);
		mName = source.readString();
		mDisplayName = source.readString();
		mNumber = source.readString();
		mProvider = source.readParcelable(Provider.class.getClassLoader());
		// readList appends into the list already created by the field initializer.
		source.readList(mImages, Image.class.getClassLoader());
		mSignal = source.readParcelable(Signal.class.getClassLoader());
		mBroadcastType = source.readString();
	}

	public String name() {
		return mName;
	}

	public Channel name(String name) {
		this.mName = name;
		return this;
	}

	public String displayName() {
		return mDisplayName;
	}

	public Channel displayName(String displayName) {
		this.mDisplayName = displayName;
		return this;
	}

	public String number() {
		return mNumber;
	}

	public Channel number(String number) {
		this.mNumber = number;
		return this;
	}

	public Provider provider() {
		return mProvider;
	}

	public Channel provider(Provider provider) {
		this.mProvider = provider;
		return this;
	}

	public List<Image> images() {
		return mImages;
	}

	/**
	 * Appends without checking for duplicates or null.
	 */
	public Channel image(Image image) {
		mImages.add(image);
		return this;
	}

	/**
	 * The broadcast type of the channel (terrestrial, BS, CS, ...), as the channel list names it.
	 */
	public String broadcastType() {
		return mBroadcastType;
	}

	public Channel broadcastType(String broadcastType) {
		this.mBroadcastType = broadcastType;
		return this;
	}

	public Signal signal() {
		return mSignal;
	}

	public Channel signal(Signal signal) {
		this.mSignal = signal;
		return this;
	}

	@Override
	public Kind kind() {
		return Kind.CHANNEL;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mName);
		dest.writeString(mDisplayName);
		dest.writeString(mNumber);
		// Provider and signal may be null; writeParcelable writes a null marker and the read side
		// gets null back.
		dest.writeParcelable(mProvider, flags);
		dest.writeList(mImages);
		dest.writeParcelable(mSignal, flags);
		dest.writeString(mBroadcastType);
	}
}
