/*
 * Holds a list of icons as parallel arrays: index i across width, height, depth, mimetype and url
 * describes one icon, and nIconList gives the count. Instances move into and out of Parcels
 * through writeToParcel and the private Parcel constructor, and toByteArray and blob2IconList wrap
 * those two to turn the list into bytes and back. The copy constructor deep-copies every entry,
 * and free drops the array references so the object must not be read afterwards.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Container class for Icon List data.
 */
public class IconList implements Parcelable {

    /**
     * Number of icons; each of the five arrays is expected to hold exactly this many entries.
     */
    private int nIconList;
    private int[] width;
    private int[] height;
    private int[] depth;
    private String[] mimetype;
    private String[] url;

    public IconList() {
        nIconList = 0;

        width = new int[0];
        height = new int[0];
        depth = new int[0];
        mimetype = new String[0];
        url = new String[0];
    }

    /**
     * Copies nIconList entries from obj, so each of obj's arrays must hold at least that many
     * entries and every string must be non-null for new String to succeed.
     */
    public IconList(final IconList obj) {
        nIconList = obj.nIconList;

        width = new int[nIconList];
        height = new int[nIconList];
        depth = new int[nIconList];
        mimetype = new String[nIconList];
        url = new String[nIconList];

        for (int i = 0; i < nIconList; i++) {
            width[i] = obj.width[i];
            height[i] = obj.height[i];
            depth[i] = obj.depth[i];
            mimetype[i] = new String(obj.mimetype[i]);
            url[i] = new String(obj.url[i]);
        }
    }

    /**
     * DO NOT use this method after calling this free() method
     */
    public void free() {
        width = null;
        height = null;
        depth = null;
        // The loop bound is nIconList, so it relies on the string arrays being exactly that long.
        for (int i = 0; i < nIconList; i++) {
            mimetype[i] = null;
            url[i] = null;
        }
        mimetype = null;
        url = null;
    }

    public static IconList blob2IconList(final byte[] blobData) {
        Parcel parcel = Parcel.obtain();
        // Loads the raw bytes into the pooled Parcel; the position is then rewound so the private
        // constructor starts reading at the count.
        parcel.unmarshall(blobData, 0, blobData.length);
        parcel.setDataPosition(0);
        IconList iconList = new IconList(parcel);
        parcel.recycle();
        return iconList;
    }

    /**
     * @return Number of icons
     */
    public final int getCount() {
        return nIconList;
    }

    /**
     * Index must be in 0..getCount()-1, or the array access throws ArrayIndexOutOfBoundsException;
     * the same holds for every indexed getter below.
     */
    public final int getDepth(final int index) {
        return depth[index];
    }

    /**
     * @return height
     */
    public final int getHeight(final int index) {
        return height[index];
    }

    /**
     * @return mimetype
     */
    public final String getMimetype(final int index) {
        return mimetype[index];
    }

    /**
     * @return url
     */
    public final String getUrl(final int index) {
        return url[index];
    }

    /**
     * @return width
     */
    public final int getWidth(final int index) {
        return width[index];
    }

    /**
     * Fills a pooled Parcel with writeToParcel and takes its raw bytes. It copies them into a new
     * array before recycling the Parcel, and blob2IconList reverses the process.
     */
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

    public static final Parcelable.Creator<IconList> CREATOR = new Parcelable.Creator<IconList>() {
        @Override
        public IconList createFromParcel(Parcel in) {
            return new IconList(in);
        }

        @Override
        public IconList[] newArray(int size) {
            return new IconList[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them. Each array is presized to the count
     * because readIntArray and readStringArray fill an existing array and throw if the length
     * stored in the parcel differs. For two icons the stream is the int 2, then each of the five
     * arrays as a length 2 followed by its two elements.
     */
    private IconList(Parcel in) {
        nIconList = in.readInt();
        width = new int[nIconList];
        in.readIntArray(width);
        height = new int[nIconList];
        in.readIntArray(height);
        depth = new int[nIconList];
        in.readIntArray(depth);
        mimetype = new String[nIconList];
        in.readStringArray(mimetype);
        url = new String[nIconList];
        in.readStringArray(url);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(nIconList);
        out.writeIntArray(width);
        out.writeIntArray(height);
        out.writeIntArray(depth);
        out.writeStringArray(mimetype);
        out.writeStringArray(url);
    }

}
