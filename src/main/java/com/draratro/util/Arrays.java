/*
 * Joins two arrays into a new array of the first array's runtime element type.
 */
package com.draratro.util;

public class Arrays {
    /**
     * Reflection keeps the runtime component type, so a String[] stays a String[]; slots past the
     * old length are null or zero.
     */
    private static Object resizeArray(Object oldArray, int newSize) {
        int oldSize = java.lang.reflect.Array.getLength(oldArray);
        Class<?> elementType = oldArray.getClass().getComponentType();
        Object newArray = java.lang.reflect.Array.newInstance(elementType, newSize);
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0)
            System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
        return newArray;
    }

    public static <T> T[] concat(T[] A, T[] B) {
        // Copies all of A, then writes B after it; lengths 2 and 3 give 5, with B at indices 2 to
        // 4.
        final T[] C = (T[]) resizeArray(A, A.length + B.length);
        System.arraycopy(B, 0, C, A.length, B.length);
        return C;
    }
}
