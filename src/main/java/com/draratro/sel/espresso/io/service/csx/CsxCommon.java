/*
 * Keeps one keyword-search ServiceList for the whole process in static fields and rebuilds it
 * whenever the EPG preference country changes. A resource id must be registered through
 * serviceList(int) before serviceList(Context) returns anything. That id is only compared with -1;
 * the list itself is parsed from CommonStringIds.SearchServices.SERVICE_LIST_XML.
 */
package com.draratro.sel.espresso.io.service.csx;

import app.epg.EpgPreferences;

import app.search.SearchEntry;

import android.content.Context;

import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.tvsideview.common.search.ServiceList;

public class CsxCommon {
    private static final String TAG = CsxCommon.class.getSimpleName();
    /**
     * Read once when the class loads, then compared on each serviceList(Context) call to detect a
     * country change.
     */
    static String currCountry = getCurrentCountryCode();
    static ServiceList sServiceList = null;

    /**
     * -1 means nothing is registered, and serviceList(Context) returns null while it holds.
     */
    static int service_list_xml = -1;

    public static void serviceList(int resid) {
        service_list_xml = resid;
    }

    public static ServiceList serviceList(Context context) {

        if (service_list_xml == -1) {
            return null;
        }

        // Rebuilds on first use or after the country preference changes, then stores the new
        // country so later calls reuse the cached list.
        if (sServiceList == null || !getCurrentCountryCode().equals(currCountry)) {
            KeywordServiceFactory factory = new KeywordServiceFactory(context);
            sServiceList = factory.create(CommonStringIds.SearchServices.SERVICE_LIST_XML);

            for (SearchEntry entry : sServiceList) {
                StringUtils.values(
                        entry.getLabel(),
                        entry.getUri(),
                        entry.getType());
            }
            currCountry = getCurrentCountryCode();
        }
        return sServiceList;
    }

    private static String getCurrentCountryCode() {
        return new EpgPreferences().getCountry();
    }
}
