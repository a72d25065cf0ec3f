/*
 * Holds the list of search services, seeded from an XML resource and replaced through setServices.
 * Defaults are filtered by region and device support before use. The TV program service needs EPG
 * to be available, and the recording title service needs a Japan-dedicated device with the EPG
 * country set to jp. In Japan and the United States an incoming list is topped up with any
 * supported default whose authority it lacks. Elsewhere the incoming list is used as given, or the
 * filtered defaults when it is null.
 */
package app.css.search;

import android.content.Context;
import android.text.TextUtils;

import app.epg.EpgPreferences;
import app.search.SearchEntry;
import app.support.EpgPrefs;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.util.DeviceRecordFilters;

import java.util.HashSet;
import java.util.Set;

public class ServiceListManager {

    public static final String TAG = "o";

    public ServiceList services = null;
    public final Context context;
    /**
     * buildDefaultServices copies this before filtering, so removals do not touch it.
     */
    public final ServiceList defaultServices;

    /**
     * Creates a manager whose services start with the ones parsed from the given XML resource.
     * 
     * @param context The Context in which we are running
     * @param resId The identifier of the XML resource file
     */
    public ServiceListManager(Context context, int resId) {
        this.context = context;
        defaultServices = new ServiceListParser(context).loadServices(resId);
        // Until setServices runs, the unfiltered defaults are served, including services that
        // removeUnsupported would drop.
        services = defaultServices;
    }

    public final void removeUnsupported(ServiceList serviceList) {
        if (serviceList == null) {
            return;
        }

        if (!isEpgAvailable()) {
            serviceList.remove(CssServiceType.TV_PROGRAM);
        }

        if (!DeviceRecordFilters.hasJapanDedicatedDevice(context) || !"jp".equals(EpgPreferences.getCountry())) {
            serviceList.remove(CssServiceType.REC_TITLE);
        }
    }

    public final ServiceList buildDefaultServices() {
        ServiceList services = new ServiceList();
        services.addAll(defaultServices);
        removeUnsupported(services);
        return services;
    }

    public ServiceList getPlayableServices() {
        ServiceList playableServices = new ServiceList();
        for (SearchEntry service : services) {
            // Only enabled entries are kept, in their existing order.
            if (!service.isEnabled()) {
                continue;
            }
            playableServices.add(service);
        }
        return playableServices;
    }

    public synchronized ServiceList getServices() {
        return services;
    }

    public final boolean isEpgAvailable() {
        String savedCountry = MiscUtils.getSavedCountryCode();
        if (!CountryConfiguration.isEpgEnabled(savedCountry)) {
            return false;
        }

        String channelsHashId = EpgPrefs.getChannelsHashId(context);
        // EPG counts as available only when the saved country has EPG enabled and a channels hash
        // id is stored.
        if (TextUtils.isEmpty(channelsHashId)) {
            return false;
        }
        return true;
    }

    public final ServiceList mergeServices(ServiceList updatedServices, ServiceList defaultServices) {
        if (updatedServices == null) {
            return defaultServices;
        }
        Set<String> updatedServiceAuthorities = new HashSet<String>();
        for (SearchEntry updatedService : updatedServices) {
            updatedServiceAuthorities.add(updatedService.getAuthority2());
        }
        // Example: updated A, B and defaults B, C give A, B, C. Defaults are appended after the
        // updated entries, and the updated list itself is changed and returned.
        for (SearchEntry defaultService : defaultServices) {
            if (!updatedServiceAuthorities.contains(defaultService.getAuthority2())) {
                updatedServices.add(defaultService);
            }
        }
        return updatedServices;
    }

    /**
     * Only Japan and the United States merge in defaults. Elsewhere the given list is used as is,
     * or the defaults when it is null.
     * Order is reset on whichever list results.
     */
    public synchronized void setServices(ServiceList services) {
        if (!CountryChecks.isJapan() && !CountryChecks.isUnitedStates()) {
            // Outside these two countries a non-null list is taken without removeUnsupported being
            // applied to it.
            this.services = services != null ? services : buildDefaultServices();
        } else {
            this.services = mergeServices(services, buildDefaultServices());
        }
        this.services.resetOrder();
    }
}
