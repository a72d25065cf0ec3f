/*
 * Holds one editable snapshot of search settings: targets, interface keys, MX, loopback, cache
 * control, max-age multiplier and notification filter. The constructor copies the current values
 * out of a discovery's engine and cache, so changes made through the chained setters stay local to
 * this object. isValid checks MX, targets, filter and multiplier and logs the first failure.
 */
package ssdp;

import com.draratro.scalar.webapi.lib.devicefinder.NotificationFilter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SearchOptions {
    public final static String TAG = "f";

    /**
     * Only the keys matter, since every setter stores true; an empty map stands for searching all
     * targets.
     */
    public final Map<String, Boolean> searchTargets;
    /**
     * Keys of the sockets to search on; the constructor fills it from the engine's searchSockets
     * key set.
     */
    public final Set<String> uuids;

    public int mx;
    public boolean loopbackMode;
    public boolean cacheControl;
    public float maxAgeMultiplier;
    public NotificationFilter filter;

    /**
     * Copies the maps into new collections, so later edits here leave the engine's maps untouched.
     */
    public SearchOptions(SsdpDiscovery discovery) {
        mx = discovery.engine.mx;
        searchTargets = new HashMap<String, Boolean>(discovery.engine.searchTargets);
        uuids = new HashSet<String>(discovery.engine.searchSockets.keySet());

        filter = discovery.cache.filter;
        loopbackMode = discovery.engine.loopbackMode;
        cacheControl = discovery.cache.cacheControl;
        maxAgeMultiplier = discovery.cache.maxAgeMultiplier;
    }

    public boolean isValid() {
        // The && chain stops at the first failing check, so only that one is logged.
        return validateMx() && validateSearchTargets() && validateFilter() && validateMaxAgeMultiplier();
    }

    public final boolean validateFilter() {
        if (filter == null) {
            SsdpLogger.error(TAG, "Invalid NotificationFilter: must not be null.");
            return false;
        }

        return true;
    }

    public final boolean validateMx() {
        // Accepts 1 to 120 inclusive; 0 or 121 fail.
        if (mx < 1 || 120 < mx) {
            SsdpLogger.error(TAG, "Invalid MX: MX value must be from 1 to 120");
            return false;
        }

        return true;
    }

    public final boolean validateMaxAgeMultiplier() {
        // A value below 1.0 would make devices expire sooner than their advertised max-age.
        if (maxAgeMultiplier < 1.0f) {
            SsdpLogger.error(TAG, "Invalid MaxAgeMultiplier: must not be smaller than 1.0f");
            return false;
        }

        return true;
    }

    public final boolean validateSearchTargets() {
        // "ssdp:all" may appear only alone: {"ssdp:all", MediaServer} fails, while an empty map or
        // "ssdp:all" alone passes.
        if (1 < searchTargets.size() && searchTargets.containsKey("ssdp:all")) {
            SsdpLogger.error(TAG, "Invalid ST: \"ssdp:all\" is not allowed to be use with others.");
            return false;
        }
        return true;
    }

    public SearchOptions setCacheControl(boolean cacheControl) {
        this.cacheControl = cacheControl;
        return this;
    }

    public SearchOptions setLoopbackMode(boolean loopbackMode) {
        this.loopbackMode = loopbackMode;
        return this;
    }

    public SearchOptions setMx(int mx) {
        this.mx = mx;
        return this;
    }

    public SearchOptions setMaxAgeMultiplier(float maxAgeMultiplier) {
        this.maxAgeMultiplier = maxAgeMultiplier;
        return this;
    }

    public SearchOptions setFilter(NotificationFilter filter) {
        this.filter = filter;
        return this;
    }

    public SearchOptions setUuids(String ... uuids) {
        // Replaces rather than adds: the set is cleared first, and null or empty entries are
        // skipped.
        this.uuids.clear();
        if (uuids == null || uuids.length == 0) {
            return this;
        }

        for (String uuid : uuids) {
            if (uuid == null || uuid.length() == 0) {
                continue;
            }
            this.uuids.add(uuid);
        }

        return this;
    }

    /**
     * Empties the map, which the searcher treats as searching all targets.
     */
    public SearchOptions clearSearchTargets() {
        return setSearchTargets();
    }

    public SearchOptions setSearchTargets(String ... searchTargets) {
        // Replaces the whole map; null or empty entries are skipped, so a call with only "" leaves
        // it empty.
        this.searchTargets.clear();

        if (searchTargets == null || searchTargets.length == 0) {
            return this;
        }

        // "ssdp:all" alone is represented by an empty target map
        if (1 == searchTargets.length && "ssdp:all".equals(searchTargets[0])) {
            return this;
        }

        // With several targets, "ssdp:all" is stored like any other key, which
        // validateSearchTargets then rejects.
        for (String searchTarget : searchTargets) {
            if (searchTarget == null || searchTarget.length() == 0) {
                continue;
            }
            this.searchTargets.put(searchTarget, true);
        }
        return this;
    }

    public SearchOptions clearUuids() {
        return setUuids();
    }

    @Override
    public String toString() {
        // Multi-line summary for logging, in which NIF lists the uuids set.
        return "ST: " + searchTargets.keySet() + "\nNIF: " + uuids
                + "\nFilter: " + filter
                + "\nMulticastSocket LoopbackMode: " + loopbackMode
                + "\nCacheControl: " + cacheControl
                + "\nMaxAgeMultiplier: " + maxAgeMultiplier;
    }
}
