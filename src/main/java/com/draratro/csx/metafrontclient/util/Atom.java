/*
 * Pairs an identifier of any type with a lazily created Bundle of key/value data and carries both
 * through Android parcels. Each put method writes through data(), so the Bundle is created on the
 * first write, and returns this so calls can be chained. writeToParcel writes the Bundle and then
 * the id, and the Parcel constructor reads them back in that same order. CREATOR rebuilds
 * instances through that constructor.
 */
package com.draratro.csx.metafrontclient.util;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifiable data bundle.
 */
public class Atom<T> implements Identifiable<T>, Parcelable {
    /**
     * Id value.
     */
    private T mId;

    /**
     * Actual data storage.
     */
    private Bundle mData;

    public Atom(Parcel in) {
        // The Bundle has to be read before the id to mirror writeToParcel. If a null Bundle was
        // written, it comes back null and data() creates a new one on demand.
        mData = in.readBundle();
        mId = (T) in.readValue(null);
    }

    public Atom(T id) {
        this.mId = id;
    }

    @Override
    public T id() {
        return mId;
    }

    public Atom<T> id(T id) {
        this.mId = id;
        return this;
    }

    /**
     * Replace all stored data.
     * <p/>
     * Data is cloned to effectively prevent modifying contained data objects.
     */
    public Atom<T> data(Bundle input) {
        // A null input throws NullPointerException before the field is assigned, so the earlier
        // data stays in place.
        this.mData = (Bundle) input.clone();
        return this;
    }

    /**
     * Get underlying data structure in {@link Bundle} format, creating it if needed.
     *
     * @return data structure as {@link Bundle}
     */
    public Bundle data() {
        if (null == mData) {
            this.mData = new Bundle();
        }

        return this.mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Atom<T> putBoolean(String key, boolean value) {
        this.data().putBoolean(key, value);
        return this;
    }

    public Atom<T> putFloat(String key, float value) {
        this.data().putFloat(key, value);
        return this;
    }

    public Atom<T> putInt(String key, int value) {
        this.data().putInt(key, value);
        return this;
    }

    public Atom<T> putLong(String key, long value) {
        this.data().putLong(key, value);
        return this;
    }

    public Atom<T> putString(String key, String value) {
        this.data().putString(key, value);
        return this;
    }

    public Atom<T> putStringArray(String key, String[] value) {
        this.data().putStringArray(key, value);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mData);
        dest.writeValue(mId);
    }

    public static final Parcelable.Creator<Atom<?>> CREATOR = new Parcelable.Creator<Atom<?>>() {
        @Override
        public Atom<?> createFromParcel(Parcel source) {
            return new Atom<>(source);
        }

        @Override
        public Atom<?>[] newArray(int size) {
            return new Atom[size];
        }
    };

}
