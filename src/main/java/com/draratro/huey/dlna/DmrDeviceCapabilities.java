/*
 * Holds three string arrays for a renderer's play media, record media and record quality modes,
 * and moves them through a Parcel. The private Parcel constructor and writeToParcel share one
 * layout: three int counts, then the three arrays in the same order. blob2DmrDeviceCapabilities
 * and toByteArray carry that layout as raw bytes, and CREATOR serves binder.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class DmrDeviceCapabilities implements Parcelable {
   private String[] playMedia;
   private String[] recMedia;
   private String[] recQualityModes;

    /**
     * Empty arrays rather than null, so copying or parceling a fresh instance works.
     */
    public DmrDeviceCapabilities() {
        this.playMedia = new String[0];
        this.recMedia = new String[0];
        this.recQualityModes = new String[0];
    }

    /**
     * Deep copy with new arrays and new Strings; a null element in n, or an n that has been freed,
     * throws NullPointerException.
     */
    public DmrDeviceCapabilities(DmrDeviceCapabilities n)
    {
        int i;

        this.playMedia = new String[n.getPlayMedia().length];
        this.recMedia = new String[n.getRecMedia().length];
        this.recQualityModes = new String[n.getRecQualityModes().length];

        for (i = 0; i < n.getPlayMedia().length; i++) {
            this.playMedia[i] = new String(n.getPlayMedia()[i]);
        }

        for (i = 0; i < n.getRecMedia().length; i++) {
            this.recMedia[i] = new String(n.getRecMedia()[i]);
        }

        for (i = 0; i < n.getRecQualityModes().length; i++) {
            this.recQualityModes[i] = new String(n.getRecQualityModes()[i]);
        }
    }

    /**
     * Returns the internal array, so writes through it change this object.
     */
    public String[] getPlayMedia() {
        return playMedia;
    }

    public String[] getRecMedia() {
        return recMedia;
    }

    public String[] getRecQualityModes() {
        return recQualityModes;
    }

    public static DmrDeviceCapabilities blob2DmrDeviceCapabilities(byte[] data) {
        Parcel p = Parcel.obtain();
        // unmarshall leaves the position at the end, hence the rewind before the constructor reads
        // the counts; data must hold the layout that toByteArray writes.
        p.unmarshall(data, 0, data.length);
        p.setDataPosition(0);
        DmrDeviceCapabilities retval = new DmrDeviceCapabilities(p);
        p.recycle();
        return retval;
    }

    public byte[] toByteArray() {
        Parcel p = Parcel.obtain();
        writeToParcel(p,0);
        byte[] buf = p.marshall();
        byte[] ret = new byte[buf.length];
        System.arraycopy(buf, 0, ret, 0, buf.length);
        p.recycle();
        return ret;
    }

    /* For binder */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DmrDeviceCapabilities> CREATOR = new Parcelable.Creator<DmrDeviceCapabilities>() {
            @Override
            public DmrDeviceCapabilities createFromParcel(Parcel in) {
            return new DmrDeviceCapabilities(in);
            }

            @Override
            public DmrDeviceCapabilities[] newArray(int size) {
                return new DmrDeviceCapabilities[size];
            }
    };

    /**
     * readStringArray throws unless the destination length matches the stored one; the counts
     * written first make them agree.
     */
    private DmrDeviceCapabilities(Parcel in) {
        int npm = in.readInt();
        int npr = in.readInt();
        int nr = in.readInt();

        playMedia = new String[npm];
        recMedia = new String[npr];
        recQualityModes = new String[nr];

        in.readStringArray(playMedia);
        in.readStringArray(recMedia);
        in.readStringArray(recQualityModes);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(playMedia.length);
        out.writeInt(recMedia.length);
        out.writeInt(recQualityModes.length);

        out.writeStringArray(playMedia);
        out.writeStringArray(recMedia);
        out.writeStringArray(recQualityModes);
    }

    /**
     * After this the getters return null, and writeToParcel, toByteArray or the copy constructor
     * throw NullPointerException.
     */
    public void free() {
        int i;

        for (i = 0; i < playMedia.length; i++) {
            playMedia[i] = null;
        }
        playMedia = null;

        for (i = 0; i < recMedia.length; i++) {
            recMedia[i] = null;
        }
        recMedia = null;

        for (i = 0; i < recQualityModes.length; i++) {
            recQualityModes[i] = null;
        }
        recQualityModes = null;
    }
}
