/*
 * Counts request errors up to a cap, five by default, and reports when the cap is hit.
 */
package com.socdm.d.adgeneration;

final class AdRequestErrorCounter {
    private final int maxCount;
    private int errorCount = 0;
    public final void increment() {
        int i = this.errorCount;
        // Stops at maxCount, so the count never passes the cap and isLimitReached stays true once
        // reached.
        if (i >= this.maxCount) {
            return;
        }
        this.errorCount = i + 1;
    }

    public final boolean isLimitReached() {
        return this.errorCount == this.maxCount;
    }
    public AdRequestErrorCounter() {
        this.maxCount = 5;
    }
    public AdRequestErrorCounter(int maxCount) {
        this.maxCount = maxCount;
    }
}
