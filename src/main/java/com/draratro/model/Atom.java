/*
 * A generic record that carries an id of type T and a Bundle of extra values, and can be written
 * to and rebuilt from a Parcel. The put methods forward into the Bundle returned by data() and
 * return the same instance, so calls can be chained. The Bundle is created on first use, so it
 * stays null until something reads or writes it.
 */
package com.draratro.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Atom<T> implements Parcelable, Identifiable<T> {
    public static final Parcelable.Creator<Atom<?>> CREATOR = new Parcelable.Creator<Atom<?>>() {
        @Override
        public Atom<?> createFromParcel(Parcel source) {
            return new Atom<>(source);
        }

        @Override
        public Atom<?>[] newArray(int size) {
            return new Atom<?>[size];
        }
    };
    private Bundle mData;
    private T mId;

    /**
     * Reads the fields in the order writeToParcel writes them, bundle first and then id; changing
     * one order without the other breaks restoring. The id comes back as an unchecked cast to T.
     */
    protected Atom(Parcel in) {
        this.mData = in.readBundle();
        this.mId = (T) in.readValue(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(this.mData);
        dest.writeValue(this.mId);
    }

    public Atom(T id) {
        mId = id;
    }

    public Bundle data() {
        // Creating the Bundle on first access lets every put wrapper write without its own null
        // check.
        if (mData == null) {
            mData = new Bundle();
        }
        return mData;
    }

    public Atom<T> data(Bundle data) {
        // Stores a shallow clone, so adding or removing keys in the caller's Bundle afterwards
        // does not change this atom. A null argument throws.
        mData = (Bundle) data.clone();
        return this;
    }

    @Override
    public T id() {
        return mId;
    }

    public Atom<T> id(T id) {
        mId = id;
        return this;
    }

    // ----------------------------------------------------------------------
    // Wrapper of Bundle API

    public Atom<T> putBoolean(String key, boolean value) {
        data().putBoolean(key, value);
        return this;
    }

    public Atom<T> putFloat(String key, float value) {
        data().putFloat(key, value);
        return this;
    }

    public Atom<T> putInt(String key, int value) {
        data().putInt(key, value);
        return this;
    }

    public Atom<T> putLong(String key, long value) {
        data().putLong(key, value);
        return this;
    }

    public Atom<T> putString(String key, String value) {
        data().putString(key, value);
        return this;
    }

    public Atom<T> putStringArray(String key, String[] value) {
        data().putStringArray(key, value);
        return this;
    }
}
