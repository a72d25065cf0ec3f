/*
 * Chooses cache size, thread count, entry limit and image quality from the device type given by
 * ScreenUtil and the heap size given by HeapUtil. Phones fall into tiers by heap: the low tier is
 * at most 32*1024*1024 and the middle tier at most 48*1024*1024. Only the cache size uses the
 * middle tier. Tablets get fixed values. Each getter recomputes from scratch, and the three list
 * limits are constants whatever the device.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;

import com.draratro.txp.util.HeapUtil;
import com.draratro.util.ScreenUtil;

public class DeviceMemConfig {

    public static final int PHONE_LOW_MEM_ENTRIES = 25;
    public static final int TABLET_ENTRIES = 50;

    public static final long LOW_HEAP_THRESHOLD = 32 * 1024 * 1024;
    public static final long MID_HEAP_THRESHOLD = 48 * 1024 * 1024;
    public static final int PHONE_LOW_HEAP_CACHE_BYTES = 1*1024*1024;
    public static final int PHONE_MID_HEAP_CACHE_BYTES = 2*1024*1024;
    public static final int TABLET_CACHE_BYTES = 4*1024*1024;
    public static final int PHONE_HIGH_HEAP_CACHE_BYTES = 8*1024*1024;

    public static final int PHONE_LOW_THREADS = 2;
    public static final int HIGH_THREADS = 4;

    public static final int SMALL_LIMIT = 100;
    public static final int LARGE_LIMIT = 1000;
    public static final int MEDIUM_LIMIT = 200;

    public static final float PHONE_LOW_QUALITY = 70;
    public static final float QUALITY = 90;

    public static Device getDeviceType(Context context) {
        if (ScreenUtil.isPhoneDevice(context)) {
            return Device.PHONE;
        }
        return Device.TABLET;
    }

    public static int getSmallLimit() {
        return SMALL_LIMIT;
    }

    public static int getMediumLimit() {
        return MEDIUM_LIMIT;
    }

    public static int getLargeLimit() {
        return LARGE_LIMIT;
    }

    /**
     * Low-heap phones get 2 threads; every other phone and every tablet gets 4.
     */
    public static int getThreadCount(Context context) {
        Device device = getDeviceType(context);
        if (device == Device.PHONE) {
            if (HeapUtil.getApplicationHeapSize() <= LOW_HEAP_THRESHOLD) {
                return PHONE_LOW_THREADS;
            } else {
                return HIGH_THREADS;
            }
        } else if (device == Device.TABLET) {
            return HIGH_THREADS;
        }
        return PHONE_LOW_THREADS;
    }

    /**
     * A phone with a 40*1024*1024 heap fails the first test and passes the second, so it gets 2
     * MiB. Phones above 48*1024*1024 get 8 MiB, which is more than the 4 MiB given to tablets.
     */
    public static int getCacheSizeBytes(Context context) {
        Device device = getDeviceType(context);
        if (device == Device.PHONE) {
            if (HeapUtil.getApplicationHeapSize() <= LOW_HEAP_THRESHOLD) {
                return PHONE_LOW_HEAP_CACHE_BYTES;
            } else if (HeapUtil.getApplicationHeapSize() <= MID_HEAP_THRESHOLD) {
                return PHONE_MID_HEAP_CACHE_BYTES;
            } else {
                return PHONE_HIGH_HEAP_CACHE_BYTES;
            }
        } else if (device == Device.TABLET) {
            return TABLET_CACHE_BYTES;
        }
        return PHONE_LOW_HEAP_CACHE_BYTES;
    }

    /**
     * Only low-heap phones are capped at 25 entries; all other devices use the limit of 50.
     */
    public static int getEntryLimit(Context context) {
        Device device = getDeviceType(context);
        if (device == Device.PHONE) {
            if (HeapUtil.getApplicationHeapSize() <= LOW_HEAP_THRESHOLD) {
                return PHONE_LOW_MEM_ENTRIES;
            } else {
                return TABLET_ENTRIES;
            }
        } else if (device == Device.TABLET) {
            return TABLET_ENTRIES;
        }
        return PHONE_LOW_MEM_ENTRIES;
    }

    /**
     * Gives 70 only for low-heap phones and 90 for everything else, tablets included.
     */
    public static float getImageQuality(Context context) {
        Device device = getDeviceType(context);
        if (device == Device.PHONE && HeapUtil.getApplicationHeapSize() <= LOW_HEAP_THRESHOLD) {
            return PHONE_LOW_QUALITY;
        } else {
            return QUALITY;
        }
    }

    public enum Device {
        PHONE,
        TABLET;

        /**
         * Builds a new array on each call, in the same order as values().
         */
        public static Device[] getAll() {
            return new Device[]{PHONE, TABLET};
        }
    }
}
