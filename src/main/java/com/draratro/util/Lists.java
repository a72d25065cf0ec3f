/*
 * Creates ArrayLists and joins list elements into delimited strings. The two-list joins pass their
 * already-joined halves to Strings.join.
 */
package com.draratro.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lists
{
    public static <E> String join(String delimiter, List<E> parts) {
        StringBuilder sb = new StringBuilder();
        int len = parts.size();
        for (int i = 0; i < len; i++) {
            // Null elements and elements whose toString is empty are skipped entirely, so
            // join(",", [a, null, "", b]) gives "a,b".
            String part = parts.get(i) == null ? "" : parts.get(i).toString();
            sb.append(part.length() > 0 ? part + delimiter : "");
        }

        if (sb.length() > 0) {
            // Each kept part was followed by the delimiter, so cutting delimiter.length()
            // characters removes only the last one.
            return sb.toString().substring(0, sb.length() - delimiter.length());
        }
        else {
            return "";
        }
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    /**
     * Creates a mutable ArrayList containing the given elements, with an initial capacity
     * calculated based on the number of elements specified.
     */
    public static <E> ArrayList<E> newArrayList(E... elements) {
        // Adds about ten percent plus five slots of room; for example, 10 elements give a capacity
        // of 16.
        int capacity = (elements.length * 110) / 100 + 5;
        ArrayList<E> list = new ArrayList<E>(capacity);
        Collections.addAll(list, elements);
        return list;
    }

    public static <E> String join(String delimiter, List<E> parts1, Object... parts2)
    {
        // Strings.join drops an empty half, so an empty parts1 yields just the joined parts2, with
        // no leading delimiter.
        return Strings.join(delimiter, new String[] { join(delimiter, parts1),
                                                       Strings.join(delimiter, parts2) });
    }

    public static <E> String join(String delimiter, List<E> parts1, List<E> parts2) {
        return Strings.join(delimiter, new String[] { join(delimiter, parts1),
                                                       join(delimiter, parts2) });
    }
}
