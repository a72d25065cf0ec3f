/*
 * Fixed delay lengths in milliseconds; the IRCC worker sleeps DELAY_MEDIUM between repeat sends.
 */
package com.draratro.tvsideview.common.ircc;

public class IrccDelays {
    public static final int DELAY_SHORT = 400;
    public static final int DELAY_MEDIUM = 1000;
    public static final int DELAY_LONG = 2000;
}
