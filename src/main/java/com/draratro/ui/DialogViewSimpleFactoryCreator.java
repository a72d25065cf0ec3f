/*
 * Recreates a SimpleFactory from a parcel; as the factory writes no fields, each read returns a
 * new instance.
 */
package com.draratro.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class DialogViewSimpleFactoryCreator implements Parcelable.Creator<DialogView$SimpleFactory> {

	@Override
	public DialogView$SimpleFactory createFromParcel(Parcel source) {
		return new DialogView$SimpleFactory();
	}

	@Override
	public DialogView$SimpleFactory[] newArray(int size) {
		return new DialogView$SimpleFactory[size];
	}

}
