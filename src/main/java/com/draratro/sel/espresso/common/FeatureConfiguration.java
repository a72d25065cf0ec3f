/*
 * Resolves which content services apply to a two-letter country code. KeywordConfig fills a static
 * map when the class is loaded, with a single fallback entry under "unknown": broadcasts,
 * recordings and YouTube, each without an upper bound. getConfiguredServices returns a direct
 * entry or that fallback. When RegionUtil reports the China or UA region, it instead returns a
 * copy of the fallback without YouTube and stores it under the code. isSupported checks whether a
 * given Provider is in that result. Service pairs a Provider either with item bounds or with a CSX
 * VOD service descriptor.
 */
package com.draratro.sel.espresso.common;

import app.epg.EpgPreferences;

import android.text.TextUtils;
import android.util.Log;

import com.draratro.tvsideview.common.util.RegionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FeatureConfiguration {

    private static final String TAG = FeatureConfiguration.class.getSimpleName();

    private static final String BROADCASTS = ContentTypes.SubCategory.BROADCASTS;
    private static final String RECORDINGS = ContentTypes.SubCategory.RECORDINGS;
    private static final String BBC = ContentTypes.SubCategory.BBC;
	/**
	 * Key of the fallback entry; at seven characters it can never be requested directly, because
	 * lookups reject any code that is not two characters long.
	 */
	private static final String UNKNOWN_COUNTRY = "unknown";
	private static final String MOST_VIEWED = ContentTypes.SubCategory.MOST_VIEWED;
    private static final String MOST_POPULAR = ContentTypes.SubCategory.MOST_POPULAR;
    private static final String GENRE_TAB = ContentTypes.SubCategory.GENRE_TAB;
    private static final String DYNAMIC_VOD = ContentTypes.SubCategory.DYNAMIC_VOD;
    private static final String RECORDING_REMINDER = ContentTypes.SubCategory.RECORDING_REMINDER;
    private static final String YOUTUBE = ContentTypes.SubCategory.YOUTUBE;

    /**
     * Service attributes.
     */
    public static class Service {

        /**
         * Each constant carries the sub-category string it is matched by; UNKNOWN carries the
         * empty string.
         */
        public enum Provider {
            UNKNOWN(""),
            RECORDING_REMINDER(ContentTypes.SubCategory.RECORDING_REMINDER),
            BROADCASTS(ContentTypes.SubCategory.BROADCASTS),
            RECORDINGS(ContentTypes.SubCategory.RECORDINGS),
            YOUTUBE(ContentTypes.SubCategory.YOUTUBE),
            BBC(ContentTypes.SubCategory.BBC),
            MOST_VIEWED(ContentTypes.SubCategory.MOST_VIEWED),
            MOST_POPULAR(ContentTypes.SubCategory.MOST_POPULAR),
            DYNAMIC_VOD(ContentTypes.SubCategory.DYNAMIC_VOD),
            GENRE_TAB(ContentTypes.SubCategory.GENRE_TAB);

            private String mName;

            private Provider(String name) {
                mName = name;
            }

            public String value() {
                return mName;
            }

            /**
             * Scans values() in order; null, empty and unmatched names all give UNKNOWN, e.g.
             * "netflix" → UNKNOWN, "bbc" → BBC.
             */
            public static Provider fromString(String name) {
                if (!TextUtils.isEmpty(name)) {
                    for (Provider p : values()) {
                        if (p.value().equals(name)) {
                            return p;
                        }
                    }
                }

                return UNKNOWN;
            }

            /**
             * Used by equals and printServiceList to decide when the attached CSX service takes
             * part.
             */
            public boolean isDynamicVod() {
                return mName.equals(ContentTypes.SubCategory.DYNAMIC_VOD);
            }

            public boolean isGenreTab() {
                return mName.equals(ContentTypes.SubCategory.GENRE_TAB);
            }
        }

        /**
         * Only maxItems is readable from outside, through limit(); minItems appears only in
         * equals, hashCode and toString.
         */
        private final int minItems;
        private final int maxItems;
        private Provider serviceProvider = Provider.UNKNOWN;
        /**
         * Set only by the two-argument constructor; null for services built with bounds.
         */
        private com.draratro.csx.meta.entity.service.response.Service vodService = null;

        public Service(final Provider serviceProvider, final int minItems, final int maxItems) {
            this.serviceProvider = serviceProvider;
            this.vodService = null;
            this.minItems = minItems;
            this.maxItems = maxItems;
        }

        /**
         * Bounds are fixed at 0 and Integer.MAX_VALUE, so a VOD-backed service matches an
         * unbounded one on bounds and is told apart by provider and CSX id.
         */
        public Service(final Provider serviceProvider, final com.draratro.csx.meta.entity.service.response.Service vodService) {
            this.serviceProvider = serviceProvider;
            this.vodService = vodService;
            this.minItems = 0;
            this.maxItems = Integer.MAX_VALUE;
        }

        public String name() {
            return serviceProvider.value();
        }

        public Provider provider() {
            return serviceProvider;
        }

        public com.draratro.csx.meta.entity.service.response.Service getCsxVodService() {
            return vodService;
        }

        public int limit() {
            return maxItems;
        }

        @Override
        public String toString() {
            return "name = " + name() + ", min = " + minItems + ", max = " + maxItems;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (! (o instanceof Service)) {
                return false;
            }

            Service other = (Service) o;
            // Bounds and provider must match first; only for dynamic VOD and genre tab providers
            // are the CSX service ids compared as well.
            if ((minItems != other.minItems)
                    || (maxItems != other.maxItems)
                    || (serviceProvider != other.serviceProvider)) {
                return false;
            }

            if (serviceProvider.isDynamicVod() || serviceProvider.isGenreTab()) {
                return vodService.id.equals(other.vodService.id);
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Leaves vodService out, so equal services still hash alike while VOD services
            // differing only in id share a hash.
            int result = minItems;
            result = 31 * result + maxItems;
            result = 31 * result + (serviceProvider != null ? serviceProvider.hashCode() : 0);
            return result;
        }
    }

public static class KeywordConfig {

        private static final String TAG = KeywordConfig.class.getSimpleName();

        /**
         * Country code to service list; written by init and also by getConfiguredServices when it
         * stores a filtered fallback list.
         */
        private static HashMap<String, ArrayList<Service>> mKeywordConfigMap = new HashMap<String, ArrayList<Service>>();

        static {
            // Runs on first use of the class, so the fallback entry is present before any lookup.
            init();
        }

private static void init() {
            // Clearing first means a repeated call keeps only the defaults and drops any
            // per-country lists stored by lookups.
            mKeywordConfigMap.clear();
            parseDefaults();
        }

            private static void parseDefaults() {

            // Default services for countries without a configuration of their own.
            HashMap<String, List<String>> defaultConfig = new HashMap<String, List<String>>() {
                private static final long serialVersionUID = 521319696872077621L;

                {
                put(UNKNOWN_COUNTRY,
                        Arrays.asList(
                                BROADCASTS,
                                RECORDINGS,
                                YOUTUBE
                            )
                );
            }};

            for (String country : defaultConfig.keySet()) {
                List<String> serviceNames = defaultConfig.get(country);

                if ((serviceNames != null) && (serviceNames.size() > 0)) {
                    ArrayList<Service> services = new ArrayList<Service>();

                    // Services are added in the fixed order broadcasts, recordings, YouTube,
                    // whatever the list's order, and other names are ignored.
                    if (serviceNames.contains(BROADCASTS)) {
                        services.add(new Service(Service.Provider.BROADCASTS, 0, Integer.MAX_VALUE));
                    }
                    if (serviceNames.contains(RECORDINGS)) {
                        services.add(new Service(Service.Provider.RECORDINGS, 0, Integer.MAX_VALUE));
                    }
                    if (serviceNames.contains(YOUTUBE)) {
                        services.add(new Service(Service.Provider.YOUTUBE, 0, Integer.MAX_VALUE));
                    }

                    // A country whose names match none of the three gets no entry and so falls
                    // back to UNKNOWN_COUNTRY.
                    if (services.size() > 0) {
                        add(country, services);
                    }
                }
            }
        }

private static void add(final String countryCode, final ArrayList<Service> services) {

            // Null or empty lists are not stored, and a later call for the same code replaces the
            // earlier list.
            if ((services != null) && (services.size() > 0)) {
                mKeywordConfigMap.put(countryCode, services);
            }
        }

public static ArrayList<Service> getConfiguredServices(final String countryCode) {
            // Anything but exactly two characters gives a new empty list with no fallback, e.g.
            // "usa" or "".
            if ((TextUtils.isEmpty(countryCode)) || (countryCode.length() != 2)) {
                return new ArrayList<Service>();
            }

            ArrayList<Service> services = null;

            if ((mKeywordConfigMap != null) && (mKeywordConfigMap.containsKey(countryCode))) {
                // Direct hit.
                services = mKeywordConfigMap.get(countryCode);
            } else {
                // For a code without an entry, the region check decides between a YouTube-free
                // copy and the shared fallback. In the China or UA region, "cn" yields
                // [broadcasts, recordings]. Because that copy is stored, later calls for the code
                // are direct hits and no longer consult RegionUtil.
                if (RegionUtil.isChinaRegion() || RegionUtil.isUaRegion()) {
                    //delete Youtube
                    services = new ArrayList<Service>();
                    // Copying before removing keeps the shared fallback list unchanged for other
                    // countries.
                    services.addAll(mKeywordConfigMap.get(UNKNOWN_COUNTRY));
                    for (Iterator<Service> it = services.iterator(); it.hasNext();) {
                        Service s = it.next();
                        if (YOUTUBE.equals(s.provider().value())) {
                            it.remove();
                        }
                    }
                    // for faster lookup in future
                    add(countryCode, services);
                } else {
                    // Unsupported or unknown.
                    services = mKeywordConfigMap.get(UNKNOWN_COUNTRY);
                }
            }

            // Direct hits and the fallback return the stored list itself, so a caller that
            // modifies it changes the shared configuration.
            return services;
        }

/**
 * Unlike getConfiguredServices, bad codes throw here: empty gives "Empty/Invalid…", any other
 * length "NOT a valid ISO-2…". Providers are compared by identity, e.g. ("cn", YOUTUBE) is false
 * in the China or UA region and true otherwise.
 */
public static boolean isSupported(final String countryCode, final Service.Provider provider) throws IllegalArgumentException {

    if (TextUtils.isEmpty(countryCode)) {
        throw new IllegalArgumentException("Empty/Invalid value for country code.");
    } else if (countryCode.length() != 2) {
        throw new IllegalArgumentException(countryCode + " is NOT a valid ISO-2 country code.");
    } else {
        ArrayList<Service> services = getConfiguredServices(countryCode);

        if ((services != null) && (services.size() > 0)) {
            for (Service service : services) {
                if (provider == service.provider()) {
                    return true;
                }
            }
        }
    }

    return false;
}

/**
 * Logs one debug entry per country; the builder is reset after each, so entries do not accumulate.
 */
public static void dump() {
    StringBuilder sb = new StringBuilder();

    for (String country : mKeywordConfigMap.keySet()) {
        sb.append("====================================\n");
        sb.append("Region : ").append(country).append("\n");
        for (Service service : mKeywordConfigMap.get(country)) {
            sb.append(service.toString()).append("\n");
        }
        Log.d(TAG, sb.toString());
        sb.setLength(0);
    }
}

/**
 * No instances; everything is reached statically.
 */
private KeywordConfig() {}
}

    private FeatureConfiguration() {

    }

    public static boolean isLGTvControlAvailable() {
    	// True only when EpgPreferences reports country "us", ignoring case.
    	if (new EpgPreferences().getCountry().equalsIgnoreCase("us")) {
            return true;
        }
    	return false;
    }

    /**
     * Joins with commas and no trailing comma; dynamic VOD services contribute their CSX id, the
     * rest their provider string. For example, [BROADCASTS, RECORDINGS] gives
     * "broadcast,recordings", an empty list gives "", and null gives null.
     */
    public static String printServiceList(final List<Service> services) {
        if (services == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (Service service : services) {
            if (sb.length() > 0) {
                sb.append(",");
            }

            if (service.provider().isDynamicVod()) {
                sb.append(service.getCsxVodService().id);
            } else {
                sb.append(service.name());
            }
        }

        return sb.toString();
    }
}
