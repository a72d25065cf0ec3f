/*
 * Copies an array into a read-only list and rejects null elements.
 */
package com.socdm.d.adgeneration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class CollectionUtils {

    public static final <T> List<T> asUnmodifiableList(T[] source) {
        ArrayList arrayList = new ArrayList(source.length);
        int length = source.length;
        for (int i = 0; i < length; i++) {
            T t = source[i];
            // The first null element throws NullPointerException, so no partly filled list is
            // returned.
            Objects.requireNonNull(t);
            arrayList.add(t);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
