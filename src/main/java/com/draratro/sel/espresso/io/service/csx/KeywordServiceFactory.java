/*
 * Builds the keyword-search ServiceList from a service XML resource, then filters it by the
 * current EPG country. create() parses each <service> element into a SearchEntry through the
 * styled attributes in CommonStringIds.ServiceStyleable. It keeps only TV_PROGRAM and REC_TITLE
 * entries whose provider FeatureConfiguration.KeywordConfig supports for that country. Attribute
 * sets live per id in mAttributeMap for the factory's lifetime, so a repeated id, or a second
 * create() on the same factory, starts from the values read before instead of from the defaults.
 */
package com.draratro.sel.espresso.io.service.csx;

import app.epg.EpgPreferences;

import app.search.SearchEntry;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Xml;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.tvsideview.common.CommonStringIds;
import com.draratro.tvsideview.common.search.CssActionType;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.tvsideview.common.search.ServiceList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeywordServiceFactory {

    private static final String TAG = "KeywordServiceFactory";

    private final Context mContext;

    public KeywordServiceFactory(Context context) {
        mContext = context;
    }

    private final HashMap<String, ServiceAttributeSet> mAttributeMap = new HashMap<String, ServiceAttributeSet>();
    private String getCurrentCountryCode() {
        return new EpgPreferences().getCountry();
    }

    /**
     * The parser is closed in finally. Parse errors are swallowed inside, so a broken XML yields
     * whatever entries were read before the error, filtered as usual.
     */
    public ServiceList create(int resId) {
        Resources r = mContext.getResources();
        XmlResourceParser parser = r.getXml(resId);
        ServiceList serviceList = new ServiceList();
        try {
            parseServiceListXml(parser, serviceList);
        } finally {
            parser.close();
        }
        return getSupportedServices(serviceList);
    }

    private ServiceList getSupportedServices(ServiceList serviceList) {
        // The country is read once per call, and every entry is judged against it.
        String currentCountry = getCurrentCountryCode();
        ServiceList resultServices = new ServiceList();
        // A null or empty input gives an empty list, never null.
        if (serviceList == null || serviceList.isEmpty()) {
            return resultServices;
        }

        Iterator<SearchEntry> ite = serviceList.iterator();
        while (ite.hasNext()) {
            SearchEntry service = ite.next();
            if (service == null) {
                continue;
            }
            // The type is looked up from the entry's uri; any type other than the two cases below
            // is dropped.
            CssServiceType type = CssServiceType.getValueById(service.getUri());
            switch (type) {
                case TV_PROGRAM:
                    if (FeatureConfiguration.KeywordConfig.isSupported(currentCountry,
                            FeatureConfiguration.Service.Provider.BROADCASTS)) {
                        resultServices.add(service);
                    }
                    break;
                case REC_TITLE:
                    if (FeatureConfiguration.KeywordConfig.isSupported(currentCountry,
                            FeatureConfiguration.Service.Provider.RECORDINGS)) {
                        resultServices.add(service);
                    }
                    break;
                default:
                    type.toString();
                    break;
            }
        }
        return resultServices;
    }

    private void parseServiceListXml(XmlPullParser parser, ServiceList serviceList) {
        if (parser == null) {
            return;
        }

        // The attribute view follows the parser's current element, so it is read only while the
        // parser sits on a service start tag.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        final int depth = parser.getDepth();
        // An XmlPullParserException or IOException ends the loop, and entries added before it stay
        // in the list.
        try {
            int type;
            // The loop stops at the END_TAG that closes the starting depth or at the end of the
            // document. For a fresh parser at depth 0, it walks the whole document, including
            // children of non-service elements.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();
                if (!"service".equals(name)) {
                    continue;
                } else {
                    TypedArray a = mContext.obtainStyledAttributes(attrs, CommonStringIds.ServiceStyleable.SERVICE_ATTRS);

                    String id = a.getString(CommonStringIds.ServiceStyleable.ID);
                    // An element without an id is skipped; the TypedArray is recycled before
                    // continuing so it is not leaked.
                    if (id == null) {
                        a.recycle();
                        continue;
                    }

                    ServiceAttributeSet attributes = mAttributeMap.get(id);
                    if (attributes == null) {
                        attributes = new ServiceAttributeSet();
                        mAttributeMap.put(id, attributes);
                    }
                    attributes.id = id;
                    // Title, icon, priority and hasMore fall back to the values already in the
                    // set: 0 for the resource ids, 3000 for priority and false for hasMore on
                    // first use. Action has no fallback and becomes null when absent.
                    attributes.titleResId = a.getResourceId(CommonStringIds.ServiceStyleable.TITLE, attributes.titleResId);
                    attributes.iconResId = a.getResourceId(CommonStringIds.ServiceStyleable.ICON, attributes.iconResId);
                    attributes.action = a.getString(CommonStringIds.ServiceStyleable.ACTION);
                    attributes.priority = a.getInt(CommonStringIds.ServiceStyleable.PRIORITY, attributes.priority);
                    attributes.hasMore = a.getBoolean(CommonStringIds.ServiceStyleable.HAS_MORE, attributes.hasMore);
                    a.recycle();

                    // A missing title or icon resource, e.g. an id of 0, throws NotFoundException
                    // in getString or makeResourceUri. That only skips this entry; its attribute
                    // set stays in the map.
                    if (serviceList != null) {
                        try {
                            serviceList.add(new SearchEntry(
                                            attributes.id,
                                            CssActionType.getValueById(attributes.action),
                                            true,
                                            mContext.getString(attributes.titleResId),
                                            makeResourceUri(mContext.getResources(), attributes.iconResId).toString(),
                                            attributes.hasMore,
                                            attributes.priority
                                    )
                            );
                        } catch (Resources.NotFoundException e) {
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
    }

    private Uri makeResourceUri(Resources resources, int resId) throws Resources.NotFoundException {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(resources.getResourceTypeName(resId))
                .appendPath(resources.getResourceEntryName(resId))
                .build();
    }

    /**
     * Mutable per-id holder that create() fills field by field. Its constructor is private, so
     * only the enclosing factory makes them.
     */
    public static class ServiceAttributeSet {
        private static final int DEFAULT_SERVICE_PRIORITY = 3000;

        String id;
        String action;
        int titleResId;
        int iconResId;
        int suffixResId;
        int priority = DEFAULT_SERVICE_PRIORITY;
        boolean hasMore = false;

        private ServiceAttributeSet() {
        }
    }
}
