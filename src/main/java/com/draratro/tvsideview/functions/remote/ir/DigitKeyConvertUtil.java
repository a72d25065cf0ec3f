/*
 * Reads two IR settings, a region and a QuickSet flag, from an optional device region provider
 * reached through reflection, and caches them in static fields. The public readers check the
 * loaded flag and, on first use, run one synchronized load; later calls just return the cached
 * values. For each setting the load asks the provider for a content URI, queries it through the
 * context's content resolver, and parses the returned string. A missing class, method, URI or
 * cursor leaves that setting at its default: UNKNOWN region and QuickSet on.
 */
package com.draratro.tvsideview.functions.remote.ir;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class DigitKeyConvertUtil {

    public static enum IrRegion {

        NORTH_AMERICA,

        JAPAN,

        OTHERS,

        UNKNOWN
    }

    /**
     * Holds the parsed region after loading; stays UNKNOWN before that or when no region could be
     * read.
     */
    private static IrRegion sCurrentRegion = IrRegion.UNKNOWN;

    private static boolean sUseQuickSet = true;

    /**
     * Volatile so the readers' unlocked check sees the value written inside synchronized loadData;
     * it is set even after a failed load, so a failed lookup is never retried.
     */
    private static volatile boolean sDataLoaded = false;

    private DigitKeyConvertUtil() {
    }

    /**
     * Returns false only when the provider class is absent; each setting that cannot be read is
     * reset to its own default here while the other may still load.
     */
    private static boolean doLoadData(Context context) {

        Class<?> regionProvider = null;

        // The region provider is only present on some devices, so it is looked up by reflection.
        try {
            regionProvider = Class.forName("com.draratro.nfx.region.provider.Region");
        } catch (ClassNotFoundException ex) {
            return false;
        }

        if (!readRegionFromRegionProvider(regionProvider, context)) {
            sCurrentRegion = IrRegion.UNKNOWN;
        }

        if (!readUseQuickSetFromRegionProvider(regionProvider, context)) {
            sUseQuickSet = true;
        }

        return true;
    }

    /**
     * Returns null when the provider method is missing, not accessible, or throws, which callers
     * treat as the setting being unavailable.
     */
    private static final Uri getDataContentUri(Class<?> regionProvider, String packageName, String countryGroup) {

        try {
            Method method = regionProvider.getDeclaredMethod("getDataContentUri", String.class, String.class);
            return (Uri) method.invoke(regionProvider, packageName, countryGroup);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    /**
     * Same reflective pattern as getDataContentUri: any reflection failure yields null, which the
     * parsers treat like an unrecognised value.
     */
    private static final String getStringFromRegionCursor(Class<?> regionProvider, Cursor cursor) {

        try {
            Method method = regionProvider.getDeclaredMethod("getStringFromRegionCursor", Cursor.class);
            return (String) method.invoke(regionProvider, cursor);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    /**
     * Readers test sDataLoaded without the lock, so it is checked again here in case another
     * thread finished loading while this one waited.
     */
    private synchronized static void loadData(Context context) {

        if (sDataLoaded) {
            return;
        }

        // A false result means the provider class was not found, so both defaults are set
        // explicitly.
        if (!doLoadData(context)) {
            sUseQuickSet = true;
            sCurrentRegion = IrRegion.UNKNOWN;
        }

        sDataLoaded = true;
    }

    public static IrRegion readRegion(Context context) {

        if (!sDataLoaded) {
            loadData(context);
        }

        return sCurrentRegion;
    }

    private static boolean readRegionFromRegionProvider(Class<?> regionProvider, Context context) {

        Uri countryGroupUri = getDataContentUri(regionProvider, "com.draratro.nfx.app.irremote", "ir_region");

        if (countryGroupUri == null) {
            return false;
        }

        Cursor c = context.getContentResolver().query(countryGroupUri, new String[] {
            "data"
        }, null, null, null);

        if (c == null) {
            return false;
        }

        String countryGroup = getStringFromRegionCursor(regionProvider, c);
        // The string is already extracted, so the cursor can be closed before parsing.
        c.close();

        // For example "jp" gives JAPAN and "na" gives NORTH_AMERICA; any other string, including
        // null from a failed read, gives OTHERS and still counts as success.
        if ("jp".equals(countryGroup)) {

            sCurrentRegion = IrRegion.JAPAN;

        } else if ("na".equals(countryGroup)) {

            sCurrentRegion = IrRegion.NORTH_AMERICA;

        } else {

            sCurrentRegion = IrRegion.OTHERS;
        }

        return true;
    }

    private static boolean readUseQuickSetFromRegionProvider(Class<?> regionProvider, Context context) {

        Uri countryGroupUri = getDataContentUri(regionProvider, "com.draratro.nfx.app.irremote", "use_quickset");

        if (countryGroupUri == null) {
            return false;
        }

        Cursor c = context.getContentResolver().query(countryGroupUri, new String[] {
            "data"
        }, null, null, null);

        if (c == null) {
            return false;
        }

        String data = getStringFromRegionCursor(regionProvider, c);
        c.close();

        // Only the exact string "false" turns QuickSet off; null, "true" or any other value keeps
        // it on.
        if ("false".equals(data)) {
            sUseQuickSet = false;
        } else {
            sUseQuickSet = true;
        }

        return true;
    }

    public static boolean useQuickSet(Context context) {

        if (!sDataLoaded) {
            loadData(context);
        }

        return sUseQuickSet;
    }
}
