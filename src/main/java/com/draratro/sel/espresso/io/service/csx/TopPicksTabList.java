/*
 * Keeps the singleton state for a tabbed list of services: the tab list, each tab's services keyed
 * by tab id, an ad object and the paired device list. Data comes either from a server loader or
 * from the disk cache in TopPicksTabListCache, and most lists pass through
 * removeUnsupportedService before they are kept or returned. updateDeviceList sets the application
 * context that the fetch and cache calls rely on. After that, getTabServiceList fills the tab
 * list, and getServiceListByTab or getServiceListByIndex fill a tab's services by position in that
 * list. Cache expiry, read through TopPicksTabListCache, decides whether data held in memory is
 * reused.
 */
package com.draratro.sel.espresso.io.service.csx;

import app.policy.ConfigFetcher;
import dial.devices.DialDeviceInfo;
import app.epg.EpgPreferences;
import app.dradatec.DradaTecServiceLoader;
import promotion.banner.PromotionBannerSelector;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.common.action.ServiceAction;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sel.espresso.util.TopPicksUtil;
import com.draratro.tvsideview.common.backoffice.toppicksad.TopPicksAd;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TopPicksTabList {
    private final String TAG = TopPicksTabList.class.getSimpleName();


    /**
     * Device list from the last updateDeviceList call; it is handed to each server loader and
     * compared in isDeviceListChanged.
     */
    private List<DialDeviceInfo> mDeviceList;

    /**
     * Tabs in display order; every index argument in this class is a position in this list. It
     * stays null until loaded.
     */
    private ResultArray<Service> mTabList;
    
    /**
     * Each tab's services, keyed by the tab's service id. A key may map to null when the disk
     * cache had nothing for that tab.
     */
    private Map<String, ResultArray<Service>> mTabServices = new HashMap<String, ResultArray<Service>>();
    /**
     * Per tab id, the URL last fetched with forceFetch. getServiceListByTab reads the disk cache
     * only when the tab's current URL matches this entry.
     */
    private Map<String, String> mTabRequestUrl = new HashMap<String, String>();
    
    private EpgPreferences mRegionPref = new EpgPreferences();

    private TopPicksAd mTopPicksAd = null;
    public static final String ON_AIR_TAB = "service://tvsideview/toppicks/tab?type=now-on-air";
    public static final String TOP_TAB = "service://tvsideview/toppicks/tab?type=top";
    public static final String NEW_DRAMA_ID = "service://kadokawa?type=new-season&genre=drama";
    public static final String NEW_ANIME_ID = "service://kadokawa?type=new-season&genre=anime";
    public static final  String NEW_DRAMA_TAB = "service://tvsideview/toppicks/tab?type=new-season-drama";
    public static final  String NEW_ANIME_TAB = "service://tvsideview/toppicks/tab?type=new-season-anime";

    /**
     * The ids whose tab index getTabServiceList saves to the cache, with -1 when no tab holds
     * them.
     */
    public static final String[] NEW_SEASON_IDS =
            { TopPicksTabList.NEW_DRAMA_ID, TopPicksTabList.NEW_ANIME_ID };

    /**
     * Application context set once by updateDeviceList. While it is null, getAdJsonObject and
     * getTabServiceList return null.
     */
    private Context mContext;

    /**
     * The holder class is initialized on the first access to sINSTANCE, so the singleton is
     * created lazily, and JVM class-initialization locking makes that creation happen once.
     */
    public static class LazyHolder {
        public static final TopPicksTabList sINSTANCE = new TopPicksTabList();

        private LazyHolder() {
        }
    }

    private TopPicksTabList() {
    }

    /**
     * Two null lists compare equal, and one null list compares unequal. Otherwise the sizes must
     * match, and every device in listA must have a device in listB whose compareTo result is 0.
     * listB is not checked back against listA, so A = [x, x] and B = [x, y] compare equal.
     */
    private boolean comparePairedDevicesLists(List<DialDeviceInfo> listA, List<DialDeviceInfo> listB) {
        if (listA == null || listB == null) {
            return (listA == listB);
        }

        if (listA.size() != listB.size()) {
            return false;
        }

        for (DialDeviceInfo devA : listA) {
            boolean isFound = false;
            for (DialDeviceInfo devB : listB) {
                if (devA.compareTo(devB) == 0) {
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                return false;
            }
        }

        return true;
    }

    public static String getIdOfGenreTabService(String serviceClassifier) {
        return "service://tvsideview/toppicks/tab?type=genre-"
                + Uri.parse(serviceClassifier).getQueryParameter("genre");
    }

    /**
     * @return the TopPicksTabList singleton.
     */
    public static TopPicksTabList getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /**
     * Orders by ascending getOrder(). A null order on the left sorts first and one on the right
     * sorts last. Its only caller in this class passes lists with no null orders.
     */
    private Comparator<Service> mComparator = new Comparator<Service>() {

        @Override
        public int compare(Service lhs, Service rhs) {
            Integer order1 = lhs.getOrder();
            Integer order2 = rhs.getOrder();
            if (order1 == null) {
                return -1;
            }
            if (order2 == null) {
                return 1;
            }
            if (order1.equals(order2)) {
                return 0;
            }
            return order1 > order2 ? 1 : -1;
        }
    };

    /**
     * Copies the items into a new list before sorting, so the input keeps its order. A null input
     * or null items yields an empty ResultArray. Collections.sort is stable, so tabs with equal
     * orders keep their arrival order.
     */
    private ResultArray<Service> getSortedServices(ResultArray<Service> services) {
        ResultArray<Service> sortedServices = new ResultArray<Service>();
        List<Service> serviceList = new ArrayList<Service>();
        if (services != null && services.items != null) {
            serviceList.addAll(services.items);
        }
        Collections.sort(serviceList, mComparator);
        for (Service service : serviceList) {
            sortedServices.add(service);
        }
        return sortedServices;
    }

    /**
     * Joins the non-empty ids in list order. For example, ids "a", "" and "b" give "[a, b]", and
     * an empty list gives "[]".
     */
    public static String printServiceIdList(List<Service> list) {
        List<String> values = new ArrayList<String>();
        for (Service service : list) {
            if (!TextUtils.isEmpty(service.id)) {
                values.add(service.id);
            }
        }
        return Arrays.toString(values.toArray());
    }

    /**
     * Rules are tried in order for each service, and the first match removes it: unknown install
     * checks; services needing INSTALL_CHECK_XPERIA_2016_OR_LATER when AndroidCompatUtil reports
     * no TV feature; then the three id substrings. Matches are collected and removed after the
     * loop, so items is not changed while it is being iterated. The argument is changed in place,
     * and null is ignored.
     */
    private void removeUnsupportedService(ResultArray<Service> services) {

        if (services == null) {
            return;
        }

        List<Service> removeServiceList = new ArrayList<Service>();

        for (Service service : services.items) {
            StringUtils.values(service.id, service.name);
            if (ServiceUtil.isUnknownValidCapabilityInstallCheckParam(service)) {
                removeServiceList.add(service);
            } else if (ServiceUtil.isServiceForXperia2016OrLater(service)
                    && !AndroidCompatUtil.isTvFeatureAvailable(mContext)) {
                removeServiceList.add(service);
            } else if (ServiceUtil.isCrackleService(service)) {
                removeServiceList.add(service);
            } else if (ServiceUtil.isRecommendedService(service)) {
                removeServiceList.add(service);
            } else if (ServiceUtil.isTypeFeedAndNameMostPopularVideosService(service)) {
                removeServiceList.add(service);
            }
        }

        services.removeAll(removeServiceList);
    }

    /**
     * Convert a service to the name of the category it belongs to.
     *
     * @return A String contains which category this service belongs to, or the service id
     * if no category matches.
     */
    public String convertServiceToCategoryName(Service service) {
        // An id that no rule matches leaves category as the very same String object as service.id,
        // and convertTabServiceToCategoryName relies on that identity. service.id must be
        // non-null, because a switch on a null String throws NullPointerException.
        String category = service.id;
        switch (service.id) {
            case NEW_DRAMA_ID:
            case NEW_ANIME_ID:
                category = "recording.reminder";
                break;
            case "service://tv?type=timer-ranking":
                category = "most.popular";
                break;
            case "service://tv?type=most-viewed":
            case "service://tv?type=most-viewed-top":
                category = "most.viewed";
                break;
            default:
                // The genre-tab check runs before the web check, so a service that both checks
                // accept gets "genre.tab".
                if (TopPicksUtil.isGenreTabCategory(service)) {
                    category = "genre.tab";
                } else if (TopPicksUtil.isWebCategory(service)) {
                    category = "web";
                }
                break;
        }
        return category;
    }

    public FeatureConfiguration.Service.Provider convertServiceToProvider(Service service) {
        // DYNAMIC_VOD is the result for every id not matched below, web services included, since
        // there is no web branch here.
        FeatureConfiguration.Service.Provider provider = FeatureConfiguration.Service.Provider.DYNAMIC_VOD;
        switch (service.id) {
            case "service://tv?type=timer-ranking":
                // Timer ranking becomes MOST_POPULAR only when the country from getISOCountry has
                // it enabled; otherwise it stays DYNAMIC_VOD.
                if (CountryConfiguration.isPopularEnabled(getISOCountry())) {
                    provider = FeatureConfiguration.Service.Provider.MOST_POPULAR;
                }
                break;
            case "service://tv?type=most-viewed":
            case "service://tv?type=most-viewed-top":
                provider = FeatureConfiguration.Service.Provider.MOST_VIEWED;
                break;
            case NEW_DRAMA_ID:
            case NEW_ANIME_ID:
                provider = FeatureConfiguration.Service.Provider.RECORDING_REMINDER;
                break;
            default:
                if (TopPicksUtil.isGenreTabCategory(service)) {
                    provider = FeatureConfiguration.Service.Provider.GENRE_TAB;
                }
                break;
        }
        return provider;
    }

    /**
     * 
     * @param service proper service or null
     * @return category name, the id of the service if no category matches, or null
     * if service is null
     */
    public String convertTabServiceToCategoryName(Service service) {
        // Consults only the in-memory mTabServices entry for this tab and returns the first
        // sub-service category that is not an id fallback. With no entry or no match, the tab's
        // own id is returned.
        if (service != null && mTabServices.get(service.id) != null) {
            for (Service subService : mTabServices.get(service.id).items) {
                String category = convertServiceToCategoryName(subService);
                // Reference comparison: convertServiceToCategoryName returns the same id object
                // when nothing matched, so inequality means a real category was found.
                if (category != subService.id) {
                    return category;
                }
            }
        }
        if (service != null) {
            // No category found, fall back to the service id.
            return service.id;
        }
        return null;
    }

    /**
     * Fetches from the server when forced, when the cache has expired, or when no ad is held. A
     * fetched ad replaces the memory and disk copies only when the call is forced or no ad was
     * held. On plain expiry, the fresh ad is returned but not stored. A null fetch result or any
     * exception falls back to getCachedAdJsonObject.
     */
    public TopPicksAd getAdJsonObject(boolean forceFetch) {
        if (mContext == null) {
            return null;
        }

        try {
            if (forceFetch || isTabListCacheExpired() || mTopPicksAd == null) {
                TopPicksAd topPicksAd = ConfigFetcher.fetchTopPicksAd();
                if (topPicksAd == null) {
                    // If fetch failed, try in-memory cache then disk cache.
                    return getCachedAdJsonObject();
                }
                if (forceFetch || mTopPicksAd == null) {
                    mTopPicksAd = topPicksAd;
                    // Save to disk cache
                    TopPicksTabListCache.saveTopPicksAdToCache(mContext, mTopPicksAd);
                }
                return topPicksAd;
            }
            // Cache still valid, return in-memory cache.
            return mTopPicksAd;
        } catch (Exception e) {
            // On failure, fall back to the cache.
            return getCachedAdJsonObject();
        }
    }

    /**
     * Checks memory first, then disk. A disk hit is kept in mTopPicksAd, so later calls skip the
     * disk. Returns null when neither source has an ad.
     */
    public TopPicksAd getCachedAdJsonObject() {
        // If in-memory cache hit, return.
        if (mTopPicksAd != null) {
            return mTopPicksAd;
        }

        // If in-memory cache missed, try disk cache.
        if (mContext != null) {
            mTopPicksAd = TopPicksTabListCache.loadTopPicksAdCache(mContext);
        }

        return mTopPicksAd;
    }
    
    /**
     * Reads only the disk cache, never the server, and never assigns mTabList, so the caller
     * decides whether to keep the result.
     */
    public ResultArray<Service> getCachedTabList() {

        if (CountryChecks.isUnitedStates()) {
            CsxConfig.enableMockResponse(false);
        }

        // load tab list from cache
        ResultArray<Service> tabs = TopPicksTabListCache.loadTabListCache(mContext);
        if (tabs == null) {
            return null;
        }

        removeUnsupportedService(tabs);
        printServiceIdList(tabs.items);
        return tabs;

    }

    /**
     * An empty saved code or "other_country_code" maps to "ZZZ". Any other code goes through a
     * Locale, which stores its country part in upper case, and then through
     * Strings.toLowerCaseEngCheck. A null saved code throws NullPointerException in the switch.
     */
    public String getISOCountry() {
        String savedCountryCode = EpgPreferences.getCountry();
        switch (savedCountryCode) {
            case "":
            case "other_country_code":
                return "ZZZ";
            default:
                Locale locale = new Locale(Locale.ENGLISH.getLanguage(), savedCountryCode);
                String country = Strings.toLowerCaseEngCheck(locale.getCountry());
                return country;
        }
    }

    /**
     * Searches only the services of the tab at tabIndex, loaded as getServiceListByIndex loads
     * them. serviceId must be non-null, because equals is called on it.
     */
    public Service getServiceById(String serviceId, int tabIndex) {
        ResultArray<Service> services = getServiceListByIndex(tabIndex);
        if (services != null && services.items != null) {
            for (Service service : services.items) {
                if (serviceId.equals(service.id)) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * On first use, loads the tab list and this tab's services from the disk cache; only the
     * services are filtered. The loaded array is stored even when it is null, so a null entry
     * makes the next call read the disk again. Returns null when there is no tab list or the index
     * is past its end.
     */
    public ResultArray<Service> getServiceListByIndex(int index) {

        if (mTabList == null) {
            // If the tab list is not loaded yet, try to load from cache.
            mTabList = TopPicksTabListCache.loadTabListCache(mContext);
        }

        String id = getTabIdFromIndex(index);

        if (id == null) {
            return null;
        }
        
        if (mTabServices.get(id) == null) {
            // If the services of this tab are not loaded yet, try to load from cache.
            ResultArray<Service> array = TopPicksTabListCache.loadTabServicesCache(mContext, id);
            removeUnsupportedService(array);
            mTabServices.put(id, array);
        }

        if (mTabServices == null || mTabServices.isEmpty()) {
            return null;
        }

        mTabServices.size();
        return mTabServices.get(id);
    }

    /**
     * Looks up the tab at index and, when its action is a ServiceAction, loads the services behind
     * that action's URL. Returns null for a missing tab list, an out-of-range index, another
     * action type, an empty server result or a DradaTecException.
     */
    public ResultArray<Service> getServiceListByTab(Response mosres, boolean forceFetch, int index) {
        if (mTabList == null) {
            return null;
        }

        if (index >= mTabList.size()) {
            return null;
        }

        Service currentTab = mTabList.get(index);
        if (currentTab.action instanceof ServiceAction) {
            String serviceListUrl = ((ServiceAction) currentTab.action).param.url;
            String preRequestUrl = mTabRequestUrl.get(currentTab.id);

            // If the cache is still valid for this URL, read service list from cache
            if (!isTabListCacheExpired() && serviceListUrl.equals(preRequestUrl)) {
                ResultArray<Service> services = TopPicksTabListCache.loadTabServicesCache(mContext,
                        currentTab.id);
                removeUnsupportedService(services);
                mTabServices.put(currentTab.id, services);
                return services;
            }

            try {
                // Fetch from server
                DradaTecServiceLoader loader = new DradaTecServiceLoader(mContext, mDeviceList);
                ResultArray<Service> services = loader.fetchServices(serviceListUrl,
                        this.isTopTab(index));

                if ((services == null || services.items == null)) {
                    return null;
                } else {
                    services.size();
                }

                // Save to cache by service id.
                if (forceFetch) {
                    TopPicksTabListCache.saveTabServicesToCache(mContext, currentTab.id, services,
                            index);
                    mTabRequestUrl.put(currentTab.id, serviceListUrl);
                }
                removeUnsupportedService(services);
                mTabServices.put(currentTab.id, services);
                return services;
            } catch (DradaTecException e) {
                // The error code goes back through mosres, null is returned, and tab data already
                // in mTabServices is left as it was.
                mosres.setErrorCode(e.getErrorCode());
                return null;    // return null here, use last tab info in cache.
            }
        }
        return null;
    }

    /**
     * Returns null when no tab list is loaded or the index is past its end. The parameter is an
     * Integer, so a null index throws when it is unboxed for the comparison.
     */
    public String getTabIdFromIndex(Integer index) {
        if (mTabList != null) {
            if (index >= mTabList.size()) {
                return null;
            }
            Service service = mTabList.get(index);
            return service.id;
        }
        return null;
    }

    /**
     * Scans the tabs in order and returns the first index whose services contain serviceId, or
     * null. Each tab's services come through getServiceListByIndex, so this call also loads from
     * disk into mTabServices any tab not yet held.
     */
    public Integer getTabIndexByServiceId(String serviceId) {
        if (mTabList == null) {
            return null;
        }
        for (int i = 0; i < mTabList.getSize(); i++) {
            ResultArray<Service> services = getServiceListByIndex(i);
            if (services != null) {
                for (Service service : services.items) {
                    if (service.id.equals(serviceId)) {
                        return i;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Exact-name linear search over the loaded tabs; the first match wins.
     */
    public Service getTabServiceByName(String name) {
        if (name == null || mTabList == null) {
            return null;
        }
        for (Service service : mTabList.items) {
            if (name.equals(service.name)) {
                return service;
            }
        }
        return null;
    }

    /**
     * If it needs to refresh, fetch the tab list from the server.
     * If not, return cached data.
     */
    public ResultArray<Service> getTabServiceList(Response mosres, boolean forceFetch) {
        // Before updateDeviceList has set the context, nothing can be fetched or cached, so null
        // is returned.
        if (mContext == null) {
            return null;
        }

        // When EPG is disabled for the saved country, an empty list is returned without touching
        // mTabList or the caches.
        if (!CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
            return new ResultArray<Service>();
        }

        try {
            // The list held in memory is reused only when the call is not forced, the cache has
            // not expired, and a list is already loaded.
            if (!forceFetch && !isTabListCacheExpired() && mTabList != null) {
                return mTabList;
            }

            // Fetch tab list from server
            DradaTecServiceLoader msl = new DradaTecServiceLoader(mContext, mDeviceList);

            ResultArray<Service> tabs = msl.getServicesWithPreferences();

            // load tab list from cache
            if (tabs == null || tabs.items == null) {
                ResultArray<Service> cache = TopPicksTabListCache.loadTabListCache(mContext);
                removeUnsupportedService(cache);
                mTabList = cache;
                return mTabList;
            }

            // Filtering runs before the order check, so renumbering below covers only the tabs
            // that are kept.
            removeUnsupportedService(tabs);

            boolean hasNullKey = false;
            for (Service service : tabs.items) {
                if (service.getOrder() == null) {
                    hasNullKey = true;
                    break;
                }
            }

            // if any order is missing, number all services from 1; print all services
            int order = 1;
            // If any order is missing, every tab is renumbered from 1 in arrival order and left
            // unsorted. For example, orders [3, null, 1] become 1, 2, 3 in place, while orders [3,
            // 1, 2] are kept and sorted to [1, 2, 3] below.
            for (Service service : tabs.items) {
                if (hasNullKey) {
                    service.setOrder(order++);
                }
                StringUtils.values(service.id, service.name, service.getOrder(),
                        service.action.type);
            }

            // sort tab list, ascending order
            if (!hasNullKey) {
                ResultArray<Service> sorted = getSortedServices(tabs);
                // The fetched list replaces mTabList and the disk cache only when forced or when
                // nothing was loaded. On plain expiry, the fresh list is returned but mTabList
                // keeps the old tabs. mTabList must be assigned before the loop, because
                // getTabIndexByServiceId reads it.
                if (forceFetch || mTabList == null) {
                    mTabList = sorted;
                    // Save tab list to cache
                    TopPicksTabListCache.saveTabListToCache(mContext, mDeviceList, mTabList);
                    // for the special case of there being no services for a tab, save the tab index
                    for (String id : NEW_SEASON_IDS) {
                        // getTabIndexByServiceId may load each tab's services from disk while it
                        // searches, so this loop also fills mTabServices.
                        Integer tabIndex = getTabIndexByServiceId(id);
                        tabIndex = tabIndex == null ? -1 : tabIndex;
                        TopPicksTabListCache.saveTabIndexForService(mContext, id, tabIndex);
                    }
                }
                return sorted;
            } else {
                // Follows the same storing rules as the sorted branch, but keeps the renumbered
                // list in arrival order.
                if (forceFetch || mTabList == null) {
                    mTabList = tabs;
                    // Save tab list to cache
                    TopPicksTabListCache.saveTabListToCache(mContext, mDeviceList, mTabList);
                    // for the special case of there being no services for a tab, save the tab index
                    for (String id : NEW_SEASON_IDS) {
                        Integer tabIndex = getTabIndexByServiceId(id);
                        tabIndex = tabIndex == null ? -1 : tabIndex;
                        TopPicksTabListCache.saveTabIndexForService(mContext, id, tabIndex);
                    }
                }
                return tabs;
            }
        } catch (DradaTecException e) {
            // On a server error, the code goes back through mosres and mTabList becomes whatever
            // the disk cache holds, possibly null; this path does not call
            // removeUnsupportedService.
            mosres.setErrorCode(e.getErrorCode());
            // update mTabList from cache
            mTabList = TopPicksTabListCache.loadTabListCache(mContext);
            return mTabList;
        }
    }

    /**
     * @return Returns true if current device list is different from cached list, otherwise false.
     */
    public boolean isDeviceListChanged() {
        // Returns true when the held list and a fresh listing differ by the rules of
        // comparePairedDevicesLists. A held null list matches only a null listing.
        return !comparePairedDevicesLists(mDeviceList,
                DialDeviceInfo.listDialDevices(mContext));
    }

    public boolean isTabListCacheExpired() {
        return TopPicksTabListCache.isTabListCacheExpired(mContext);
    }

    /**
     * Returns true only for the tab whose id equals TOP_TAB; an unloaded list or out-of-range
     * index gives false. getServiceListByTab passes this result to the loader.
     */
    public Boolean isTopTab(Integer index) {
        String id = getTabIdFromIndex(index);
        return id != null && id.equals(TOP_TAB);
    }

    public void setForceRefreshTabList() {
        TopPicksTabListCache.setForceRefreshTabList(mContext);
    }

    /**
     * Only the first context passed in is used, and only its application context is kept, so later
     * calls keep that first one. The context must be set before getCachedTabList, which reads the
     * cache through mContext.
     */
    public void updateDeviceList(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        ResultArray<Service> tabs = getCachedTabList();

        // Use the cached data only while it is still valid.
        if (TopPicksTabListCache.isTabListCacheExpired(mContext) == false) {
            mTopPicksAd = TopPicksTabListCache.loadTopPicksAdCache(mContext);
            PromotionBannerSelector.getInstance().loadCachedPromotion();
            mTabList = tabs;
        }

        if (tabs != null) {
            for (Service tab : tabs.items) {
                String name = tab.name;
                ResultArray<Service> services = TopPicksTabListCache.loadTabServicesCache(mContext,
                        tab.id);
                removeUnsupportedService(services);
                if (services != null) {
                    // Each tab's filtered services go into mTabServices under the same expiry rule
                    // as the tab list.
                    if (TopPicksTabListCache.isTabListCacheExpired(mContext) == false) {
                        mTabServices.put(tab.id, services);
                    }
                    for (Service service : services.items) {
                    }
                }
            }
        }

        // Update device list
        List<DialDeviceInfo> cachedDevices = DialDeviceInfo.listDialDevices(context);
        mDeviceList = cachedDevices;
    }
}
