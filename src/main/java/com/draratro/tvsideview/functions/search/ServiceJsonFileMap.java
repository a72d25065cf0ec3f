/*
 * Maps two search service types to JSON file names; every new instance fills both entries through
 * its instance initializer.
 */
package com.draratro.tvsideview.functions.search;

import com.draratro.tvsideview.common.search.CssServiceType;

import java.util.HashMap;

final class ServiceJsonFileMap extends HashMap<CssServiceType, String> {

    private static final long serialVersionUID = 1L;
    {
        put(CssServiceType.YOUKU, "youku.json");
        put(CssServiceType.SOHU, "sohu.json");
    }
}
