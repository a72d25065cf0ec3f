/*
 * Static helpers that pull the first path segment from a URI, turn a Bundle into a JSON object or
 * a query string, convert between underscore and camel case, and cut text at brackets or after a
 * token; the methods share no state.
 */
package com.draratro.sel.espresso.io.sns.csxproxy;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.tvsideview.common.util.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    public static String getFirstPath(String text) {
        String result = null;
        URI uri = null;
        try {
            uri = new URI(text);
        } catch (URISyntaxException e) {
            return result;
        }

        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            return result;
        }
        result = path.substring(1);
        Logger.debug(TAG, "getFirstPath : " + result + ", " + text);
        if (result.contains("/")) {
            result = result.substring(0, result.indexOf('/'));
        }
        return result;
    }

    /**
     * Each value is read with getString, so a value that is not a String comes out as null; a null
     * bundle gives an empty object.
     */
    public static JSONObjectExt convertBundle2Json(Bundle bundle) {
        JSONObjectExt response = new JSONObjectExt();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                response.put(key, bundle.getString(key));
            }
        }
        return response;
    }

    /**
     * "SHOW_ALL_items" becomes "show" + "All" + "Items" = "showAllItems"; each word after the
     * first must be non-empty, since substring(0, 1) reads its first character.
     */
    public static String toCamelCase(String s) {

        String r = "";
        String[] words = s.split("_");
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (i == 0) {
                r = word.toLowerCase(Locale.getDefault());
            } else {
                r += word.substring(0, 1).toUpperCase(Locale.getDefault())
                        + word.substring(1, word.length()).toLowerCase(Locale.getDefault());
            }
        }
        return r;
    }

    /**
     * Splits only where a lowercase letter meets an uppercase one: "showAllItems" gives
     * "show_all_items", but "URLPath" gives "urlpath".
     */
    public static String deCamelCase(String camelCase) {
        return camelCase.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.getDefault());
    }

    public static String getAllUrl(String baseUrl, Bundle param) {
        if (param != null) {
            String result = baseUrl;
            Uri.Builder b = Uri.parse(result).buildUpon();
            for (String key : param.keySet()) {
                b.appendQueryParameter(key, param.getString(key));
            }

            baseUrl = b.build().toString();

        }
        return baseUrl;
    }

    /**
     * A non-null path yields a new copy of query, or an empty Bundle when query is null; a null
     * path returns query itself, which may be null.
     */
    public static Bundle getAllBundle(String path, Bundle query) {
        Bundle result = query;
        if (path != null) {
            result = new Bundle();

            if (query != null) {
                result = new Bundle(query);
            }
        }
        return result;
    }

    /**
     * "x[a[b]]" gives "a[b]"; returns null when either bracket is missing or they are out of
     * order.
     */
    public static String removeBracket(String text) {
        String result = null;
        if (text != null) {
            int s = text.indexOf("[");
            int e = text.lastIndexOf("]");
            if ((-1 != s) && (-1 != e) && (s < e)) {
                result = text.substring(s + 1, e);
            } else {
                Logger.e(TAG, "removeBracket : does't seem contain bracket");
            }
        }
        return result;
    }

    /**
     * "k=v=w" with token "=" gives "v=w"; returns null when the token is absent, and text
     * unchanged when either argument is null.
     */
    public static String getAfter(String text, String token) {
        String result = text;

        if ((text != null) && (token != null)) {
            if (!text.contains(token)) {
                Logger.e(TAG, "getAfter : does't seem contain token");
                result = null;
            } else {
                result = text.substring(text.indexOf(token) + token.length());
            }
        }

        return result;
    }
}
