package com.draratro.txp.util;

import android.os.Debug;

/**
 * <p/>
 * This provides functionality to deal with JVM heap
 */
public class HeapUtil {
    // 32MB
    private static final int LARGE_HEAP_SIZE_THRESHOLD = 1024 * 1024 * 32;

    /**
     * Check whether can get large heap
     *
     * @return true if can get
     */
    public static boolean canGetLargeHeap() {
        // Compares the VM's maximum heap, not current use; a 64MB limit returns true, exactly 32MB
        // returns false.
        return getApplicationHeapSize()
                > LARGE_HEAP_SIZE_THRESHOLD;
    }

    public static long getApplicationHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static String getHeapMessage() {
        // For example, 8192KB used of a 64MB limit gives "UsedHeapSize=8192.0KB(12.5%)".
        return "UsedHeapSize=" + (getUsedHeapSize() / 1024f)
                + "KB(" + (float) getUsedHeapSize() / getApplicationHeapSize() * 100f + "%)";
    }

    public static long getUsedHeapSize() {
        // Adds native allocations, which maxMemory does not bound, so the ratio against maxMemory
        // can exceed 100%.
        return Runtime.getRuntime().totalMemory()
                - Runtime.getRuntime().freeMemory()
                + Debug.getNativeHeapAllocatedSize();
    }

    public static float getusedHeapRatio() {
        return (float) getUsedHeapSize() / getApplicationHeapSize();
    }
}
