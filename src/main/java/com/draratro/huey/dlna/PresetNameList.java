/*
 * Holds a list of preset names and moves it through Parcels and byte arrays. writeToParcel writes
 * the count followed by the string array, and the private Parcel constructor reads them back in
 * that order. toByteArray and blob2PresetNameList wrap these two for byte form, and two preset
 * names are provided as constants.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class PresetNameList implements Parcelable {

    public static final String FACTORY_DEFAULTS = "FactoryDefaults";
    public static final String INSTALLATION_DEFAULTS = "InstallationDefaults";

    private String[] mPresetNameList;

    public PresetNameList() {
        mPresetNameList = new String[0];
    }

    /**
     * Deep copy of every name; each entry of obj must be non-null for new String to succeed.
     */
    public PresetNameList(final PresetNameList obj) {
        final int size = obj.mPresetNameList.length;
        mPresetNameList = new String[size];
        for (int i = 0; i < size; i++) {
            mPresetNameList[i] = new String(obj.mPresetNameList[i]);
        }
    }

    /**
     * Do not use this method after calling this free() method
     */
    public void free() {
        mPresetNameList = null;
    }

    public static PresetNameList blob2PresetNameList(final byte[] blobData) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(blobData, 0, blobData.length);
        parcel.setDataPosition(0);
        PresetNameList presetNameList = new PresetNameList(parcel);
        parcel.recycle();
        return presetNameList;
    }

    /**
     * Returns the internal array itself, so changes to its elements show up in this object.
     */
    public String[] getNameList() {
        return mPresetNameList;
    }

    public byte[] toByteArray() {
        byte[] blobData = null;
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        blobData = new byte[data.length];
        System.arraycopy(data, 0, blobData, 0, data.length);
        parcel.recycle();
        return blobData;
    }

    public static final Parcelable.Creator<PresetNameList> CREATOR = new Parcelable.Creator<PresetNameList>() {
        @Override
        public PresetNameList createFromParcel(Parcel in) {
            return new PresetNameList(in);
        }

        @Override
        public PresetNameList[] newArray(int size) {
            return new PresetNameList[size];
        }
    };

    /**
     * The count read first sizes the array, which readStringArray then fills, and it throws if the
     * length stored with the array differs. For example, ["a","b"] is stored as 2, then 2, "a",
     * "b".
     */
    private PresetNameList(Parcel in) {
        final int size = in.readInt();
        mPresetNameList = new String[size];
        in.readStringArray(mPresetNameList);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        final int size = mPresetNameList.length;
        out.writeInt(size);
        out.writeStringArray(mPresetNameList);
    }

}
