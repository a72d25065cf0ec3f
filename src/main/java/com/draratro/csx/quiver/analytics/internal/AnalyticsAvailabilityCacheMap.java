package com.draratro.csx.quiver.analytics.internal;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Thread-safe key-value store for accessing <code>isAnalyticsAvailable</code> flag with focusing on tags.
 * <p>
 * {@link HashMap} is used internally and access to it is synchronized by this class.
 *
 * @see HashMap
 */
public class AnalyticsAvailabilityCacheMap {
    /**
     * The map holds only tags that were explicitly put. Lookups never add entries, so a missing
     * entry means the tag inherits the default.
     */
    private final HashMap<String, Boolean> mAvailabilityMap;
    private final String mDefaultLogTag;

    /**
     * Instantiate the map with specifying default log tag.
     *
     * @param defaultLogTag the default log tag to identify the <i>global</i> availability.
     */
    public AnalyticsAvailabilityCacheMap(@NonNull String defaultLogTag) {
        mAvailabilityMap = new HashMap<>();
        mDefaultLogTag = defaultLogTag;
    }

    /**
     * Reflects current <code>isAnalyticsAvailable</code> global flag from the map.
     * <p>
     * Even if nothing is specified regarding specified key/value pair, default is true.
     *
     * @return true if the default tag is available, false otherwise.
     */
    public synchronized boolean isAvailableForDefaultTag() {
        // With no entry for the default tag, every tag is treated as available.
        return optGet(mDefaultLogTag, true);
    }

    /**
     * Reflects current <code>isAnalyticsAvailable</code> flag by a tag from the map.
     * <p>
     * If there's no record yet on the specified tag, it looks up for <code>global</code> switch value,
     * if **that** isn't exists, you can get <code>true</code> by default.
     *
     * @param tag tag for log.
     * @return whether the specified tag is available or not.
     * @see #isAvailableForDefaultTag
     */
    public synchronized boolean isAvailableForTag(@NonNull String tag) {
        // The fallback chain is: the tag's own entry, then the default tag's entry, then true. For
        // example, if the default is put to false and "a" has no entry, "a" gives false; after
        // putting "a" to true, "a" gives true whatever the default is. The nested call re-enters
        // the same monitor.
        return optGet(tag, isAvailableForDefaultTag());
    }

    /**
     * Try to get the value of availability by the given tag key,
     * and if it's not there, return the given default value without storing it.
     *
     * @param tag          tag for the logging to identify.
     * @param defaultValue the value to care about when the tag's entry hasn't exists in the map yet.
     * @return fetched value by the tag or given default value if the tag has no entry yet.
     */
    @NonNull
    public synchronized Boolean optGet(@NonNull String tag, @NonNull Boolean defaultValue) {
        // Using containsKey keeps a stored value distinct from a missing entry. Both calls run
        // under one lock.
        return (mAvailabilityMap.containsKey(tag)) ? mAvailabilityMap.get(tag) : defaultValue;
    }

    /**
     * Put the flag with its tag to the inner map.
     *
     * @param tag         tag for the logging to identify.
     * @param isAvailable switch which keeps ready state for the analytics for the tag.
     */
    public synchronized void put(@NonNull String tag, @NonNull Boolean isAvailable) {
        // This overwrites any earlier value. Nothing removes entries, so a tag can never go back
        // to inheriting the default.
        mAvailabilityMap.put(tag, isAvailable);
    }
}
