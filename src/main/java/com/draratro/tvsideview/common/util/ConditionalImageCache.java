/*
 * Caches the body fetched from one URL in the app's cache directory and records per-URL metadata
 * (file path, Last-Modified, ETag, a max-age deadline and an Expires deadline) in a private
 * SharedPreferences file, each key being a prefix plus the URL. loadOrFetch and fetchText first
 * check the metadata: a missing or empty file wipes the entry. For images, a deadline still in the
 * future serves the cached copy without a request. Otherwise stored validators become conditional
 * request headers, a 200 response is written to a new randomly named file that replaces the old
 * one, and a non-200 image response or a 304 text response reads the cached copy back.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ConditionalImageCache {
    public static final String TAG = "o";
    public static final String PREFS_NAME = "ifmodified_data_holder";
    public static final String LAST_MODIFIED_PREFIX = "lm_";
    public static final String FILE_PREFIX = "file_";
    public static final String ETAG_PREFIX = "etag_";
    public static final String MAX_AGED_PREFIX = "maxaged_";
    public static final String EXPIRES_PREFIX = "expires_";
    public static final String CACHE_PREFIX = "ifmodified_";
    public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String HEADER_IF_NONE_MATCH = "If-None-Match";
    public static final String HEADER_LAST_MODIFIED = "Last-Modified";
    public static final String HEADER_ETAG = "ETag";
    public static final String HEADER_CACHE_CONTROL = "Cache-Control";
    public static final String MAX_AGE_DIRECTIVE = "max-age";
    public static final String HEADER_EXPIRES = "Expires";
    /**
     * The instance's own URL, used by loadOrFetch, fetchText, loadFromConnection and
     * decodeCachedBitmap; the other methods act on whatever url they are passed.
     */
    public final String url;
    public final Context context;
    /**
     * Headers accumulate here and no method in this class removes them, so validators added for
     * one fetch are also sent on later fetches by the same instance.
     */
    public final Map<String, String> requestHeaders;
    public final SharedPreferences prefs;
    public final File cacheDir;
    public final Random random;

    public ConditionalImageCache(Context context, String url) {
        this.context = context;
        this.requestHeaders = new HashMap<>();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.cacheDir = context.getCacheDir();
        this.random = new Random();
        this.url = url;
    }

    /**
     * Doubles the factor while both halved sides stay above the request. Example: 2000 wide by
     * 1000 high, request 200x200: halves are 1000 and 500; factor 1 passes, 2 passes (500, 250),
     * and at 4 the height gives 125, not above 200, so the result is 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Copies until read returns -1; the output file is closed here, but the input stream is left
     * for the caller to close.
     */
    public static void copyStreamToFile(InputStream input, File file) throws IOException {
        byte[] buf = new byte[1024];
        int readLen;
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(file);
            while ((readLen = input.read(buf)) >= 0) {
                fileOut.write(buf, 0, readLen);
            }
        } finally {
            StreamUtils.closeQuietly(fileOut);
        }
    }

    /**
     * The first pass only fills in the image bounds so a sample factor can be chosen; the second
     * pass decodes with that factor and RGB_565, which drops alpha and uses two bytes per pixel.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Returns this so calls can be chained; a repeated key replaces the earlier value.
     */
    public ConditionalImageCache putRequestHeader(String key, String value) {
        requestHeaders.put(key, value);
        return this;
    }

    /**
     * Both deadlines are -1, which is never later than the current time, so this entry is always
     * revalidated on the next load.
     */
    public String cacheResponse(String url, String body, String lastModified, String etag) {
        return saveToCache(url, body, lastModified, etag, -1L, -1L);
    }

    /**
     * On an IOException the method returns null and leaves the metadata untouched, even though the
     * empty file may already exist. Deleting the replaced file must happen before saveMetadata,
     * because afterwards getFilePath returns the new path and the old file can no longer be found.
     */
    public final String saveToCache(String url, String body, String lastModified, String etag, long maxAged, long expires) {
        final File file = new File(cacheDir, newCacheFileName());
        String filePath = null;

        FileOutputStream fileOut = null;
        try {
            file.createNewFile();
            fileOut = new FileOutputStream(file);
            StreamUtils.writeStringToStream(body, fileOut);
            filePath = file.getAbsolutePath();
        } catch (IOException e) {
        } finally {
            StreamUtils.closeQuietly(fileOut);
        }
        if (filePath != null) {
            deleteReplacedFile(url, filePath);
            saveMetadata(url, filePath, lastModified, etag, maxAged, expires);
        }
        return filePath;
    }

    /**
     * A null stream returns null before any file is created on disk. filePath is set before the
     * copy so that a failed copy can reset it to null and skip the metadata update.
     */
    public final String cacheStream(String url, InputStream stream, String lastModified, String etag, long maxAged, long expires) {
        final File file = new File(cacheDir, newCacheFileName());
        if (stream == null) {
            return null;
        }

        String filePath = null;
        try {
            file.createNewFile();
            filePath = file.getAbsolutePath();
            copyStreamToFile(stream, file);
        } catch (IOException e) {
            filePath = null;
        }
        if (filePath != null) {
            deleteReplacedFile(url, filePath);
            saveMetadata(url, filePath, lastModified, etag, maxAged, expires);
        }
        return filePath;
    }

    /** Deletes the file cached for url before filePath takes its place. */
    private void deleteReplacedFile(String url, String filePath) {
        String oldPath = getFilePath(url);
        // The equality check keeps the freshly written file from being deleted if the stored path
        // already points to it.
        if (oldPath != null && !oldPath.equals(filePath)) {
            new File(oldPath).delete();
        }
    }

    /**
     * Records metadata for a file that already exists without copying anything; the -1 deadlines
     * mean the entry is never treated as fresh.
     */
    public void store(String url, String filePath, String lastModified, String etag) {
        saveMetadata(url, filePath, lastModified, etag, -1, -1);
    }

    /**
     * In SharedPreferences, putting a null string removes the key, so a response without ETag or
     * Last-Modified clears the old validator rather than keeping it. commit writes synchronously
     * before returning.
     */
    public void saveMetadata(String url, String filePath, String lastModified, String etag, long maxAged, long expires) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(lastModifiedKey(url), lastModified);
        editor.putString(fileKey(url), filePath);
        editor.putString(etagKey(url), etag);
        editor.putLong(maxAgedKey(url), maxAged);
        editor.putLong(expiresKey(url), expires);
        editor.commit();
    }

    /**
     * Must be called before the connection connects, since HttpURLConnection rejects new request
     * properties once it is connected.
     */
    public void applyHeaders(HttpURLConnection connection, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Deletes the cached file and all five metadata keys, so the next fetch sends no validators
     * from this entry.
     */
    public void clearEntry(String url) {
        String filePath = getFilePath(url);
        if (filePath != null) {
            new File(filePath).delete();
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(fileKey(url));
        editor.remove(lastModifiedKey(url));
        editor.remove(etagKey(url));
        editor.remove(maxAgedKey(url));
        editor.remove(expiresKey(url));
        editor.commit();
    }

    /**
     * The body is first saved to the cache and then decoded from the file, so the sampled decoder
     * reads the image. maxAged becomes an absolute deadline in milliseconds, and Expires is parsed
     * as a date, or -1 when absent. Any IOException yields null.
     */
    public final Drawable loadFromConnection(HttpURLConnection connection, int reqWidth, int reqHeight) {
        Drawable result = null;
        try {
            String lastModified = connection.getHeaderField(HEADER_LAST_MODIFIED);
            String etag = connection.getHeaderField(HEADER_ETAG);
            String control = connection.getHeaderField(HEADER_CACHE_CONTROL);
            long maxAged = parseMaxAge(control);
            long expires = connection.getHeaderFieldDate(HEADER_EXPIRES, -1);
            connection.getContentType();
            InputStream stream = connection.getInputStream();
            cacheStream(url, stream, lastModified, etag, maxAged, expires);
            stream.close();
            result = loadCachedDrawable(reqWidth, reqHeight);
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Returns null when no path is recorded or the file cannot be read.
     */
    public String readCachedText(String url) {
        String path = getFilePath(url);
        FileInputStream stream = null;
        if (path == null) {
            return null;
        }

        File cacheFile = new File(path);
        String result = null;

        try {
            stream = new FileInputStream(cacheFile);
            result = StreamUtils.readStreamToString(stream);
        } catch (IOException e) {
        } finally {
            StreamUtils.closeQuietly(stream);
        }
        return result;
    }

    /**
     * Wraps the bitmap with the context's Resources so the drawable takes the display density.
     */
    public final Drawable loadCachedDrawable(int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeCachedBitmap(reqWidth, reqHeight);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public String getEtag(String url) {
        return prefs.getString(etagKey(url), null);
    }

    public String etagKey(String url) {
        return ETAG_PREFIX + url;
    }

    /**
     * The -1 default is always earlier than the current time, so an entry without a deadline
     * counts as stale; getMaxAged behaves the same way.
     */
    public long getExpires(String url) {
        return prefs.getLong(expiresKey(url), -1);
    }

    public String expiresKey(String url) {
        return EXPIRES_PREFIX + url;
    }

    public String fileKey(String url) {
        return FILE_PREFIX + url;
    }

    public String getFilePath(String url) {
        return prefs.getString(fileKey(url), null);
    }

    public String getLastModified(String url) {
        return prefs.getString(lastModifiedKey(url), null);
    }

    public String lastModifiedKey(String url) {
        return LAST_MODIFIED_PREFIX + url;
    }

    public long getMaxAged(String url) {
        return prefs.getLong(maxAgedKey(url), -1);
    }

    public String maxAgedKey(String url) {
        return MAX_AGED_PREFIX + url;
    }

    /**
     * Only a header that starts with max-age is used. Example: "max-age=3600" gives now plus
     * 3,600,000 ms. "max-age=60, public" puts "60, public" after the split, which fails to parse
     * and yields -1, as does any header that begins with another directive.
     */
    public final long parseMaxAge(String cacheControl) {
        if (cacheControl == null) {
            return -1;
        }

        if (!cacheControl.startsWith(MAX_AGE_DIRECTIVE)) {
            return -1;
        }

        String[] values = cacheControl.split("=");
        if (values.length < 2) {
            return -1;
        }

        try {
            return System.currentTimeMillis() + Long.valueOf(values[1]) * 1000;
        } catch (NumberFormatException e) {
            return -1;
        }

    }

    /**
     * The file name is the prefix followed by the random value written in base 36.
     */
    public String newCacheFileName() {
        return CACHE_PREFIX + Long.toString(Math.abs(random.nextLong()), 36);
    }

    /**
     * Online variant: a network failure returns null instead of the cached image.
     */
    public Drawable loadDrawable(int reqWidth, int reqHeight) {
        return loadOrFetch(reqWidth, reqHeight, false);
    }

    public Drawable loadOrFetch(int reqWidth, int reqHeight, boolean offline) {
        HttpURLConnection conn = null;
        try {
            boolean hasCache = hasCachedFile(url);
            boolean reload = false;

            // A missing or empty file clears every key, so old validators are not sent, and forces
            // a full reload that skips the freshness check.
            if (hasCache == false) {
                clearEntry(url);
                reload = true;
            }

            // Either deadline in the future serves the cache. Example: max-age deadline 10:00:30,
            // now 10:00:10 gives the cached image with no request.
            if (reload == false && (System.currentTimeMillis() < getMaxAged(url) || System.currentTimeMillis() < getExpires(url))) {
                return loadCachedDrawable(reqWidth, reqHeight);
            }

            String lastModified = getLastModified(url);
            // If-Modified-Since is sent only when a usable file exists; after clearEntry the ETag
            // is null, so If-None-Match is skipped as well.
            if (lastModified != null && hasCache) {
                putRequestHeader(HEADER_IF_MODIFIED_SINCE, lastModified);
            }
            String etag = getEtag(url);
            if (etag != null) {
                putRequestHeader(HEADER_IF_NONE_MATCH, etag);
            }
            conn = openConnection2(url);
            if (conn == null) {
                throw new IOException("Cannot open connection");
            }
            int code = conn.getResponseCode();
            // Any status other than 200, including 304, decodes the cached copy, which is null
            // when nothing is cached.
            if (code != HttpURLConnection.HTTP_OK) {
                return loadCachedDrawable(reqWidth, reqHeight);
            }

            return loadFromConnection(conn, reqWidth, reqHeight);
        } catch (IOException e) {
            // With offline true, a failed request still returns the last cached image.
            if (offline) {
                // load cached data in offline mode
                return loadCachedDrawable(reqWidth, reqHeight);
            }
            return null;
        } finally {
            // Runs on every path, including the early cache returns, where conn is still null.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Unlike loadOrFetch, this makes no freshness check and always contacts the server. It returns
     * null when no connection can be built or the status is neither 200 nor 304.
     */
    public String fetchText() {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        String result = null;
        String lastModified = null;
        String etag = null;
        boolean hasCache = hasCachedFile(url);

        if (hasCache == false) {
            clearEntry(url);
        }

        lastModified = getLastModified(url);
        etag = getEtag(url);
        if (lastModified != null && hasCache) {
            putRequestHeader(HEADER_IF_MODIFIED_SINCE, lastModified);
        }
        if (etag != null) {
            putRequestHeader(HEADER_IF_NONE_MATCH, etag);
        }

        if ((conn = openConnection2(url)) != null) {
            try {
                conn = openConnection2(url);
                int responseCode = conn.getResponseCode();
                // A 200 body is cached through cacheResponse with no deadlines; a 304 reads the
                // stored text back instead.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    result = StreamUtils.readStreamToString(inputStream);
                    lastModified = conn.getHeaderField(HEADER_LAST_MODIFIED);
                    etag = conn.getHeaderField(HEADER_ETAG);
                    cacheResponse(url, result, lastModified, etag);
                } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    result = readCachedText(url);
                }
            } catch (IOException e) {
                result = null;
            } finally {
                StreamUtils.closeQuietly(inputStream);
                StreamUtils.disconnectQuietly(conn);
            }
        }
        return result;
    }

    /**
     * File.length returns 0 for a missing file, so a missing file and an empty file both count as
     * not cached.
     */
    public boolean hasCachedFile(String url) {
        String filePath = getFilePath(url);
        if (filePath == null) {
            return false;
        }
        File cacheFile = new File(filePath);
        return cacheFile.length() > 0;
    }

    /**
     * The FileInputStream is opened only to turn a missing file into a null result through
     * FileNotFoundException; the decode itself reads the file by path.
     */
    public final Bitmap decodeCachedBitmap(int reqWidth, int reqHeight) {
        String filePath;
        FileInputStream fis = null;
        Bitmap bitmap;

        try {
            filePath = getFilePath(url);
            if (filePath == null) {
                return null;
            }

            File cacheFile = new File(filePath);
            fis = new FileInputStream(cacheFile);
            bitmap = decodeSampledBitmap(filePath, reqWidth, reqHeight);
        } catch (FileNotFoundException e) {
            bitmap = null;
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return bitmap;
    }

    /**
     * Returns null when the URL is malformed or opening fails. openConnection does not connect
     * yet, which is why the stored request headers can still be applied here.
     */
    public HttpURLConnection openConnection2(String url) {
        URL imageUrl;
        HttpURLConnection connection = null;
        try {
            imageUrl = new URL(url);
            connection = (HttpURLConnection) imageUrl.openConnection();
            applyHeaders(connection, requestHeaders);
        } catch (IOException e) {
        }

        return connection;
    }
}
