package com.draratro.scalar.devicefinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Properties under which discovery is to be done.
 */
public class Properties {

    private final static String TAG = Properties.class.getSimpleName();

    final Map<String, Boolean> mStSet;

    final Set<String> mNifSet;

    int mMX;

    NotificationFilter mFilter;

    boolean mIsLoopbackEnabled;

    boolean mIsCacheControlEnabled;

    float mMaxAgeMultiplier;

    /**
     * Takes a snapshot of the current settings. The ST map and interface set are copies, so edits
     * here leave the running finder unchanged.
     */
    Properties(UpnpDeviceFinder inst) {
        mMX = inst.mSsdpIO.mMX;
        mStSet = new HashMap<String, Boolean>(inst.mSsdpIO.mStSet);
        mNifSet = new HashSet<String>(inst.mSsdpIO.mSearchSockets.keySet());
        mFilter = inst.mStatusManager.mNotificationFilter;
        mIsLoopbackEnabled = inst.mSsdpIO.mIsLoopbackEnabled;
        mIsCacheControlEnabled = inst.mStatusManager.mIsCacheControlEnabled;
        mMaxAgeMultiplier = inst.mStatusManager.mMaxAgeMultiplier;
    }

    /**
     * Set MX (Max wait time in second for devices to reply M-Search request). <br>
     * Range: Minimum 1 - Maximum 120 <br>
     * Default: 2 (second)
     */
    public Properties setMX(int mx) {
        mMX = mx;
        return this;
    }

    /**
     * Set filter setting for incoming NOTIFY packets.
     * 
     * @param filter NotificationFilter
     */
    public Properties setNotificationFilter(NotificationFilter filter) {
        mFilter = filter;
        return this;
    }

    /** Search all targets ("ssdp:all") */
    public Properties setSearchTargetAll() {
        // An empty ST set means search everything; SsdpIO.setProperties turns it into "ssdp:all".
        return setSearchTargets();
    }

    /**
     * Set Search Target. <br>
     * If no argument or only "ssdp:all" is specified, all targets are searched.<br>
     * "ssdp:all" is not allowed to be set together with other STs.<br>
     * Null or empty entries are ignored.
     * 
     * @param searchTargets ST. Search targets that devices and/or services have. See {@link SearchTarget}.
     */
    public Properties setSearchTargets(String... searchTargets) {
        // Each call replaces earlier targets instead of adding to them.
        mStSet.clear();
        if (searchTargets == null || searchTargets.length == 0
                || (searchTargets.length == 1 && "ssdp:all".equals(searchTargets[0]))) {
            return this;
        }

        for (String st : searchTargets) {
            if (st == null || st.length() == 0) {
                continue;
            }

            // Duplicates collapse into one map key, so each ST is sent only once.
            mStSet.put(st, true);
        }

        return this;
    }

    /** Send M-Search request from system primary interface */
    public Properties setSystemPrimaryNwInterface() {
        // An empty interface set makes SsdpIO use "SystemDefaultNIF", a socket with no explicit
        // interface.
        return setNwInterfaces();
    }

    /**
     * Set NW Interface(s). <br>
     * Null or empty names are ignored.
     * 
     * @param ifcName Names of the network interfaces to use.
     */
    public Properties setNwInterfaces(String... ifcName) {
        // Each call replaces the previous interfaces; names are checked only when the sockets are
        // created.
        mNifSet.clear();
        if (ifcName == null || ifcName.length == 0) {
            return this;
        }

        for (String nif : ifcName) {
            if (nif == null || nif.length() == 0) {
                continue;
            }

            mNifSet.add(nif);
        }

        return this;
    }

    /**
     * Configure MulticastSocket#setLoopbackMode(). <br>
     * Default: LoopbackMode disabled.
     * 
     * @param isEnabled true: Loopback mode on, false: off.
     */
    public Properties setLoopbackModeEnabled(boolean isEnabled) {
        mIsLoopbackEnabled = isEnabled;
        return this;
    }

    /**
     * Configure whether CACHE-CONTROL of found devices is used.
     * 
     * @param isEnabled true: enabled, false: disabled
     */
    public Properties setCacheControlEnabled(boolean isEnabled) {
        mIsCacheControlEnabled = isEnabled;
        return this;
    }

    /**
     * Configure the rate to calculate from CACHE-CONTROL max-age value.
     * 
     * @param rate The rate applied to the CACHE-CONTROL max-age value. Must not be smaller than 1.0f.
     */
    public Properties setMaxAgeMultiplier(float rate) {
        mMaxAgeMultiplier = rate;
        return this;
    }

    boolean isValid() {
        // Every check runs its own logging; the first failure stops the ones after it.
        return isValidMX() && isValidST() && isValidFilter() && isValidMultiplier();
    }

    private boolean isValidMX() {
        if (mMX < 1 || 120 < mMX) {
            /* An out-of-range MX is only logged */
            DFLogger.e(TAG, "Invalid MX: MX value must be from 1 to 120");
        }
        // MX never makes isValid() fail; the value is sent to devices unchanged.
        return true;
    }

    private boolean isValidST() {
        // "ssdp:all" can reach the map together with other STs only when passed alongside them.
        if (1 < mStSet.size() && mStSet.containsKey("ssdp:all")) {
            DFLogger.e(TAG, "Invalid ST: \"ssdp:all\" is not allowed to be use with others.");
            return false;
        }

        return true;
    }

    private boolean isValidFilter() {
        if (mFilter == null) {
            DFLogger.e(TAG, "Invalid NotificationFilter: must not be null.");
            return false;
        }

        return true;
    }

    /**
     * A multiplier below 1.0f is rejected, so for example 0.5f fails while 1.0f passes.
     */
    private boolean isValidMultiplier() {
        if (mMaxAgeMultiplier < 1.0f) {
            DFLogger.e(TAG, "Invalid MaxAgeMultiplier: must not be smaller than 1.0f");
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ST: ").append(mStSet.keySet()).append("\n")
                .append("NIF: ").append(mNifSet).append("\n")
                .append("Filter: ").append(mFilter).append("\n")
                .append("MulticastSocket LoopbackMode: ").append(mIsLoopbackEnabled).append("\n")
                .append("CacheControl: ").append(mIsCacheControlEnabled).append("\n")
                .append("MaxAgeMultiplier: ").append(mMaxAgeMultiplier);
        return builder.toString();
    }
}
