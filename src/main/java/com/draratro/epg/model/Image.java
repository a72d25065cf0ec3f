package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a channel, program or contributor. The size is a code: 0 small, 1 medium, 2 large,
 * 3 xlarge, 5 thumbnail (see Program.getImageUrl).
 */
public class Image extends EpgObject {

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

		@Override
		public Image createFromParcel(Parcel source) {
			return new Image(source);
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};

	private String mUri;
	private String mType;
	private int mSize;
	private int mResId;

	public Image() {
		super();
	}

	/**
	 * An image held as a drawable resource of the app rather than a uri.
	 */
	public Image(int resId) {
		super();
		mResId = resId;
	}

	/**
	 * The uri is also the id.
	 */
	public Image(String uri) {
		super(uri);
		mUri = uri;
	}

	public Image(Parcel source) {
		super(source);
		mUri = source.readString();
		mType = source.readString();
		mSize = source.readInt();
		mResId = source.readInt();
	}

	public String uri() {
		return mUri;
	}

	public Image uri(String uri) {
		this.mUri = uri;
		return this;
	}

	public String type() {
		return mType;
	}

	public Image type(String type) {
		this.mType = type;
		return this;
	}

	public int size() {
		return mSize;
	}

	public Image size(int size) {
		this.mSize = size;
		return this;
	}

	public int resId() {
		return mResId;
	}

	/**
	 * A copy with its own data bundle, so tagging the copy leaves this image as it is.
	 */
	public Image klone() {
		Image copy = new Image(mResId);
		copy.id(id());
		copy.mUri = mUri;
		copy.mType = mType;
		copy.mSize = mSize;
		copy.data(data());
		return copy;
	}

	@Override
	public Kind kind() {
		return Kind.IMAGE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mUri);
		dest.writeString(mType);
		dest.writeInt(mSize);
		dest.writeInt(mResId);
	}
}
