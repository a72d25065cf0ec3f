package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The EPG service user; the id is the user id the service issued.
 */
public class User extends EpgObject {

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	public User() {
		super();
	}

	public User(String id) {
		super(id);
	}

	public User(Parcel source) {
		super(source);
	}

	@Override
	public Kind kind() {
		return Kind.USER;
	}
}
