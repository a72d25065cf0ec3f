/*
 * Defines a single infrared status value, returned alone by getAll.
 */
package com.draratro.tvsideview.common.infrared;

public enum IrStatusCode {
    ERROR_JP_NO_PRIMAL_CHANNEL;

    public static IrStatusCode[] getAll() {
        return new IrStatusCode[] {
                ERROR_JP_NO_PRIMAL_CHANNEL
        };
    }
}
