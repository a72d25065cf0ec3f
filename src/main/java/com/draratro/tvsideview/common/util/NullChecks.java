/*
 * Rejects any null reference with IllegalArgumentException instead of NullPointerException.
 */
package com.draratro.tvsideview.common.util;

public class NullChecks {

    public static final String NULL_INPUT_MESSAGE = "null input is not allowed";

    /**
     * A null array, as from requireNonNull((Object[]) null), also throws; an empty call passes.
     */
    public static void requireNonNull(Object... objs) {
        if (objs == null) {
            throw new IllegalArgumentException(NullChecks.NULL_INPUT_MESSAGE);
        }
        for (Object obj : objs) {
            if (obj == null) {
                throw new IllegalArgumentException(NullChecks.NULL_INPUT_MESSAGE);
            }
        }
    }

}
