/*
 * Writes and reads a SparseArray of SparseArrays as a count, followed by each entry's int key and
 * then its inner array.
 */
package com.draratro.util;

import android.os.Parcel;
import android.util.SparseArray;

public class Parcels
{
    public static <T> void readSparseArray(Parcel in, SparseArray<SparseArray<T>> uninitialized, ClassLoader loader)
    {
        int len = in.readInt();
        for (; len > 0; len--) {
            // Must read in the same order writeSparseArray wrote. An outer key that is already
            // present gets replaced.
            uninitialized.put(in.readInt(), (SparseArray<T>) in.readSparseArray(loader));
        }
    }

    public static <T> void writeSparseArray(Parcel dest, SparseArray<SparseArray<T>> source)
    {
        dest.writeInt(source.size());

        // One scratch array is reused for every entry and cleared after each write. A null inner
        // array fails at values.size().
        SparseArray<T> tmp = new SparseArray<T>();
        for (int i = 0, l = source.size(); i < l; ++i) {
            int outerKey = source.keyAt(i);
            SparseArray<T> values = source.get(outerKey);
            dest.writeInt(outerKey);

            for (int j = 0, n = values.size(); j < n; ++j) {
                int innerKey = values.keyAt(j);
                tmp.put(innerKey, values.get(innerKey));
            }
            dest.writeSparseArray(tmp);
            tmp.clear();
        }
    }
}
