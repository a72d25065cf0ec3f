package com.draratro.sel.espresso.io.sns.csxproxy;

import android.os.Bundle;

import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.tvsideview.common.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>This helper class help adapting between Sns and Csx</b>
 * <p>
 * you may need to extend for twitter and facebook
 * </p>
 */
public class CsxAdapter {

    private static final String TAG = CsxAdapter.class.getSimpleName();

    /**
     * Keys are regular expressions. They are matched against the whole url with String.matches.
     */
    protected HashMap<String, String> mCsxAPIs = new HashMap<String, String>(); //   map url to the API name
    /**
     * Keys are either a bare param name or "name,api". A bare key applies to every API and is
     * looked up first.
     */
    protected HashMap<String, String> mCsxParams = new HashMap<String, String>();                 // Convert HTTP param to Csx parameter
    protected HashMap<String, ValueConverter> mCsxParamValues = new HashMap<String, ValueConverter>();  // Convert HTTP param value to different
    protected HashMap<String, String> mCsxTags = new HashMap<String, String>();                   // Convert JSON TAG name to Csx parameter
    protected HashMap<String, ValueConverter> mCsxTagValues = new HashMap<String, ValueConverter>();    // Convert JSON TAG value to different

    /**
     * The maps are filled on first use rather than in the constructor. A base constructor that
     * called the overridable loaders would run them before the subclass's own fields are
     * initialized.
     */
    private boolean loaded = false;

    public interface ValueConverter {
        public String convert(String value);
    }

    /**
     * The flag is set only after all three loaders return. If one of them throws, the next call
     * runs every loader again.
     */
    private void load() {
        if (!loaded) {
            loadAPIsMaps();
            loadParametersMaps();
            loadRespTagsMaps();
            loaded = true;
        }
    }

    // subclasses override these load functions to fill the maps
    protected void loadAPIsMaps() {
    }

    protected void loadParametersMaps() {
    }

    protected void loadRespTagsMaps() {
    }

    /**
     * Add Convert HTTP url to Csx API
     *
     * @param url HTTP url Values to Convert
     * @param api
     */
    protected void addAPI(String url, String api) {
        mCsxAPIs.put(url, api);
    }

    /**
     * Add Convert HTTP param to Csx parameter
     *
     * @param key   HTTP param name to Convert
     * @param param Csx parameter name
     */
    protected void addParam(String key, String param) {
        mCsxParams.put(key, param);
    }

    /**
     * Add Convert HTTP param to Csx parameter for special Csx API
     *
     * @param key   HTTP param name to Convert
     * @param param Csx parameter name
     * @param api   Csx APIName
     */
    protected void addParam(String key, String param, String api) {
        // The API name is joined with a comma. For example, ("q", "search", "SearchTweets") stores
        // "q,SearchTweets" -> "search".
        mCsxParams.put(key + "," + api, param);
    }

    /**
     * Add Convert HTTP param value to Csx value callback
     *
     * @param key       HTTP param name to Convert value
     * @param converter callback function
     */
    protected void addParam(String key, ValueConverter converter) {
        mCsxParamValues.put(key, converter);
    }

    /**
     * Add Convert HTTP param value to Csx value callback for special Csx API
     *
     * @param key       HTTP param name to Convert value
     * @param converter callback function
     * @param api       Csx APIName
     */
    protected void addParam(String key, ValueConverter converter, String api) {
        mCsxParamValues.put(key + "," + api, converter);
    }

    /**
     * Add Convert JSON tag to Csx parameter
     *
     * @param tag   JSON tag to Convert
     * @param param Csx parameter name
     */
    protected void addTag(String tag, String param) {
        mCsxTags.put(tag, param);
    }

    /**
     * Add Convert JSON tag to Csx parameter for special Csx API
     *
     * @param tag   JSON tag to Convert
     * @param param Csx parameter name
     * @param api   Csx APIName
     */
    protected void addTag(String tag, String param, String api) {
        mCsxTags.put(tag + "," + api, param);
    }

    /**
     * Add Convert Json tag value to Csx value callback
     *
     * @param tag       Json tag name to Convert value
     * @param converter callback function
     */
    protected void addTag(String tag, ValueConverter converter) {
        mCsxTagValues.put(tag, converter);
    }

    /**
     * Add Convert JSON tag value to Csx value callback for special Csx API
     *
     * @param tag       Json tag name to Convert value
     * @param converter callback function
     * @param api       Csx APIName
     */
    protected void addTag(String tag, ValueConverter converter, String api) {
        mCsxTagValues.put(tag + "," + api, converter);
    }

    /**
     * @param url
     * @return Does well convert HTTP url to Csx API
     */
    protected String convertUrl2Api(String url) {
        // url must be non-null. HashMap iteration order is undefined, so if two patterns match the
        // same url, which API is returned is unspecified. Returns null when nothing matches.
        load();
        for (String key : mCsxAPIs.keySet()) {
            if (url.matches(key)) {
                return mCsxAPIs.get(key);
            }
        }

        Logger.e(TAG, "Can't recognize api from url : " + url);
        return null;
    }

    /**
     * @param src
     * @param api
     * @return Does well convert HTTP param to Csx Parameter
     */
    protected Bundle Csxnize(Bundle src, String api) {
        // Null in, null out.
        if (src == null) {
            return null;
        }

        Bundle tgt = new Bundle();
        // Each value is read with getString, so a value that is not a String comes through as
        // null.
        for (String key : src.keySet()) {
            // Convert long param name to Csx param name
            tgt.putString(convertParam(key, api), convertParamValue(key, src.getString(key), api));
        }
        return tgt;
    }

    protected String convertParam(String param, String api) {
        load();
        // A mapping for all APIs wins over an API-specific one. With neither, the name falls back
        // to Utils.toCamelCase.
        String res = mCsxParams.get(param);
        if (res == null) {
            res = mCsxParams.get(param + "," + api);
        }

        if (res == null) {
            String camel = Utils.toCamelCase(param);
            res = camel;
        }
        return res;
    }

    protected String convertParamValue(String param, String value, String api) {
        load();
        // Same lookup order as convertParam. Without a converter the value passes through
        // unchanged, and it may be null.
        ValueConverter cb = mCsxParamValues.get(param);
        if (cb == null) {
            cb = mCsxParamValues.get(param + "," + api);
        }

        return cb != null ? cb.convert(value) : value;
    }

    /**
     * The reverse direction, for response tags. With no mapping the name falls back to
     * Utils.deCamelCase.
     */
    protected String revertTag(String param, String api) {
        load();
        String res = mCsxTags.get(param);
        if ( res == null ) {
            res = mCsxTags.get(param + "," + api);
        }

        if ( res == null )
        {
            String decamel = Utils.deCamelCase(param);
            res = decamel;
        }

        return res;
    }

    protected String revertTagValue(String param, String value, String api) {
        load();
        ValueConverter cb = mCsxTagValues.get(param);
        if (cb == null) {
            cb = mCsxTagValues.get(param + "," + api);
        }

        return cb != null ? cb.convert(value) : value;
    }

    /**
     * @param src
     * @param api
     * @return Does well convert json from Csx json string
     */
    protected JSONObjectExt UnCsxnize(JSONObject src, String api) {
        if (src == null) {
            return null;
        }

        JSONObjectExt tgt = new JSONObjectExt();
        Iterator<String> names = src.keys();
        while (names.hasNext()) {
            String key = names.next();
            String tagname = revertTag(key, api);
            // opt returns null only for a missing key. An explicit JSON null is not Java null, so
            // it reaches the final branch and is copied.
            Object value = src.opt(key);
            if (value != null) {
                if (value instanceof JSONObject) {
                    tgt.put(tagname, UnCsxnize((JSONObject) value, api));
                } else if (value instanceof JSONArray) {
                    tgt.put(tagname, UnCsxnize((JSONArray) value, api));
                } else if (value instanceof String) {
                    // The converter is looked up by the original CSX key, not by the renamed tag.
                    tgt.put(tagname, revertTagValue(key, (String) value, api));
                } else {
                    // A value that put rejects is left out instead of failing the whole
                    // conversion.
                    try {
                        tgt.put(tagname, value);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return tgt;
    }

    /**
     * @param src
     * @param api
     * @return Does well convert json array from Csx json string
     */
    protected JSONArray UnCsxnize(JSONArray src, String api) {
        // Element order is kept. Scalar elements get no value converter, since array elements have
        // no tag name, while objects nested in the array are still renamed.
        if (src == null) {
            return null;
        }

        JSONArray tgt = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            Object value = src.opt(i);
            if (value != null) {
                if (value instanceof JSONObject) {
                    tgt.put(UnCsxnize((JSONObject) value, api));
                } else if (value instanceof JSONArray) {
                    tgt.put(UnCsxnize((JSONArray) value, api));
                } else {
                    tgt.put(value);
                }
            }
        }
        return tgt;
    }
}
