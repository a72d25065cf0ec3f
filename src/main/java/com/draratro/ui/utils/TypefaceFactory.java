/*
 * Caches typefaces loaded from assets in a lazily created singleton, keyed by file name, so each
 * font file is read once. deleteInstance() empties the cache and drops the singleton, and the next
 * call builds a fresh one.
 */
package com.draratro.ui.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * An interface to obtain <b>Typeface</b> objects keeping them referenced via a cache.
 */
public class TypefaceFactory {
    private static final String TAG = TypefaceFactory.class.getSimpleName();
    private static TypefaceFactory sInstance;

    private HashMap<String, Typeface> mCache = new HashMap<String, Typeface>();

    private static TypefaceFactory instance() {
        if (sInstance == null)
            sInstance = new TypefaceFactory();
        return sInstance;
    }

    public static void deleteInstance() {
        instance().mCache.clear();
        sInstance = null;
    }

    public static Typeface fromPath(AssetManager manager, String path) {
        return instance().doFromPath(manager, path);
    }

    private Typeface doFromPath(AssetManager manager, String path) {
        Typeface tf;
        String fontName = path;

        // The key is the text after the last '/'; fonts/SSTRoman.otf is cached as SSTRoman.otf, so
        // two paths ending in the same file name share one entry.
        if (path.contains("/"))
            fontName = path.substring(path.lastIndexOf("/") + 1);

        tf = mCache.get(fontName);
        if (tf == null) {
            // A failed load is not cached and returns null, so the next call for that font tries
            // again.
            try {
                tf = Typeface.createFromAsset(manager, path);
                mCache.put(fontName, tf);
            }
            catch (RuntimeException ignored) {
            }
        }

        return tf;
    }
}
