/*
 * Loads demo content bundled with the app: bitmaps from the assets folder, and text from either an
 * asset file or a raw resource. The wrapper methods build "dir/name" paths or pick the resource
 * kind, then delegate to loadAssetBitmap or readTextResource, which open and close the streams.
 * Failures become null bitmaps or null, partial or empty text instead of exceptions.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class DemoAssets {

    public static final String DEMO_DATA_DIR = "demo_data";
    public static final String DEMO_IMAGE_DIR = "demo_imgs";

    /**
     * Compared against the count of buffered characters, not bytes.
     */
    public static final int MAX_TEXT_BYTES = 2 * 1024 * 1024; // 2 MiB

    /**
     * Returns null for a null context, an empty path or a failure to open the asset; BitmapFactory
     * also returns null for data it cannot decode.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        if (context == null || TextUtils.isEmpty(assetPath)) {
            return null;
        }
        AssetManager assets = context.getResources().getAssets();
        InputStream stream = null;
        try {
            stream = assets.open(assetPath);
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // just ignore
                }
            }
        }
    }

    public static Bitmap loadBitmap(Context context, String assetName) {
        return loadAssetBitmap(context, assetName);
    }

    public static Bitmap loadBitmapFromDir(Context context, String assetName, String assetDirName) {
        // Joins directory and name with "/", e.g. "demo_imgs" and "a.png" give "demo_imgs/a.png".
        return loadAssetBitmap(context, assetDirName + "/" + assetName);
    }

    /**
     * resId == -1 selects the asset named assetName; any other resId reads that raw resource and
     * requires assetName to be null.
     */
    public static String readTextResource(Context context, int resId, String assetName) {
        if (context == null)  return null;
        Resources resources = context.getResources();
        if (resources == null)  return null;

        StringBuffer buf = new StringBuffer();
        BufferedReader reader = null;
        InputStream stream = null;
        try {
            int numRead;
            if (resId == -1) {
                stream = resources.getAssets().open(assetName);
                // No charset is given here, so asset text is decoded with the platform default,
                // while raw resources are read as UTF-8.
                reader = new BufferedReader(new InputStreamReader(stream));
            } else {
                // A real resId combined with a non-null assetName is rejected with null before
                // anything is opened.
                if (assetName != null)  return null;
                reader = new BufferedReader(new InputStreamReader(resources.openRawResource(resId), "UTF-8"));
            }

            while ((numRead = reader.read()) != -1) {
                char c = (char)numRead;
                // Once more than MAX_TEXT_BYTES characters are buffered, the whole read returns
                // null rather than truncated text.
                if (buf.length() > MAX_TEXT_BYTES)  return null;
                buf.append(c);
            }
        } catch (UnsupportedEncodingException e) {
            // return what has been read so far
        } catch (Resources.NotFoundException e) {
            // return what has been read so far
        } catch (IOException e) {
            // return what has been read so far
        } finally {
            // Closes both objects in the finally block, so streams are released on success, on a
            // caught error and on the early null return.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // just ignore
            }
        }
        // After a caught error this is whatever was read before the failure, possibly an empty
        // string.
        return buf.toString();
    }

    public static String readAssetText(Context context, String assetFileName) {
        return readTextResource(context, -1, assetFileName);
    }

    public static String readAssetTextFromDir(Context context, String assetFileName, String assetDirName) {
        return readAssetText(context, assetDirName + "/" + assetFileName);
    }

    public static String readRawResourceText(Context context, int resId) {
        return readTextResource(context, resId, null);
    }
}
