/*
 * Loads one card image through Picasso, trying a primary URL, then an optional fallback URL, then
 * a drawable resource, and reports the outcome to a DrawableSource listener. The object is its own
 * Picasso Target and Transformation, so results come back to onBitmapLoaded or onBitmapFailed, and
 * when a target size is set every bitmap is shrunk by transform. When
 * TopPicksFragment2.isFeatureDisabled() is true, a background task first sends a conditional HTTP
 * request and drops Picasso's cached copy of the URL if the server reports a change. The
 * usingPlaceholder and fallbackStarted flags carry the fallback chain's state across these
 * callbacks.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.util.ThreadPoolExecutorWrapper;
import com.velnenor.cardview.DrawableSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConditionalImageSource implements DrawableSource, Target, Transformation {
    public static final String TAG = "j";
    public final String url;
    public final String fallbackUrl;
    public final int resourceId;
    /**
     * Milliseconds since the epoch, read from the preferences key top_picks_if_modified_since; 0
     * means no timestamp and turns the conditional check off.
     */
    public long lastModified;

    public DrawableSource.OnDrawableListener listener;
    public Context context;
    /**
     * A zero width or height means no transformation is attached and bitmaps arrive at Picasso's
     * decoded size.
     */
    public int targetWidth = 0;
    public int targetHeight = 0;
    public SharedPreferences preferences;
    /**
     * True while the drawable resource is the current request, so onBitmapLoaded can tell the
     * listener the image is a placeholder.
     */
    public boolean usingPlaceholder = false;
    /**
     * Set once the fallback URL has been requested, so a failed fallback moves on instead of
     * requesting the fallback again.
     */
    public boolean fallbackStarted = false;
    /**
     * False only from the URL-only constructor, where a failure goes to the listener instead of to
     * the resource.
     */
    public boolean retryOnFail = true;
    public String tag;
    private ConnectionCheckTask checkTask;


    /**
     * The context argument is not kept; load stores the application context it is given later.
     */
    public ConditionalImageSource(Context context, String url, String fallbackUrl, int resourceId) {
        // A run of whitespace becomes one %20, so "a  b.jpg" becomes "a%20b.jpg"; a null URL is
        // left null.
        if (url != null) {
            url = url.replaceAll("\\s+", "%20");
        }
        preferences = AppConfig.getSharedPreference();
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.resourceId = resourceId;
        if (preferences == null) {
            this.lastModified = 0;
        } else {
            this.lastModified = preferences.getLong("top_picks_if_modified_since", 0);
        }
    }

    public ConditionalImageSource(Context context, String url, String fallbackUrl, int resourceId, String tag) {
        if (url != null) {
            url = url.replaceAll("\\s+", "%20");
        }
        preferences = AppConfig.getSharedPreference();
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.resourceId = resourceId;
        if (preferences == null) {
            this.lastModified = 0;
        } else {
            this.lastModified = preferences.getLong("top_picks_if_modified_since", 0);
        }
        this.tag = tag;
    }

    /**
     * Builds a source with no fallback and resource id -1 whose failures are reported to the
     * listener rather than replaced by a resource.
     */
    public ConditionalImageSource(String url) {
        if (url != null) {
            url = url.replaceAll("\\s+", "%20");
        }
        preferences = AppConfig.getSharedPreference();
        this.url = url;
        this.fallbackUrl = null;
        this.resourceId = -1;
        if (preferences == null) {
            this.lastModified = 0;
        } else {
            this.lastModified = preferences.getLong("top_picks_if_modified_since", 0);
        }
        this.retryOnFail = false;
    }


    /**
     * The guard ends the chain: a failed resource load calls onBitmapFailed, which with
     * retryOnFail set and the fallback spent lands here again and returns instead of looping.
     */
    private void loadResource() {
        if (usingPlaceholder) {
            return;
        }
        usingPlaceholder = true;

        if (targetWidth != 0 && targetHeight != 0) {
            Picasso.get()
                    .load(resourceId)
                    .config(Bitmap.Config.RGB_565)
                    .transform(this)
                    .into(this);
        } else {
            Picasso.get()
                    .load(resourceId)
                    .config(Bitmap.Config.RGB_565)
                    .into(this);
        }
    }

    /**
     * Clears usingPlaceholder so the next delivered bitmap is reported as the real image.
     */
    private void loadUrl() {
        usingPlaceholder = false;
        if (targetWidth != 0 && targetHeight != 0) {
            Picasso.get()
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .transform(this)
                    .into(this);
        } else {

            Picasso.get()
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .into(this);
        }
    }

    /**
     * Reports true for any status other than 304, error statuses such as 404 included. It does
     * network I/O, so it is called from ConnectionCheckTask's background thread.
     */
    public boolean isModifiedSince() {
        // without a stored timestamp, treat it as not modified.
        if (lastModified == 0) {
            return false;
        }
        int response;
        boolean modified = false;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            Date fileTime = new Date(lastModified);
            // HTTP date in GMT; the US locale keeps day and month names in English, e.g. 86400000
            // ms formats as "Fri, 02 Jan 1970 00:00:00 GMT".
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            connection.addRequestProperty("If-Modified-Since", dateFormat.format(fileTime));
            response = connection.getResponseCode();
            if (response != 304) {
                modified = true;
            }
        } catch (IOException ex) {
            // we will treat this as not modified
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return modified;
    }

    /**
     * Runs isModifiedSince off the main thread, then starts the normal URL load on the main
     * thread.
     */
    public class ConnectionCheckTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            boolean modified = isModifiedSince();
            if (modified) {
                // Removing Picasso's memory-cached entry for the URL makes the following loadUrl
                // fetch the changed image instead of reusing the old one.
                Picasso.get().invalidate(url);
            }
            return modified;
        }

        @Override
        public void onPostExecute(Boolean modified) {
            // The URL is loaded whatever the check returned.
            loadUrl();
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Returns the URL when non-empty, otherwise the resource id as text, e.g. "-1" for the
     * URL-only constructor.
     */
    public String getSource() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return "" + resourceId;
        }
    }

    /**
     * Requests the fallback at most once; usingPlaceholder is cleared first so a successful
     * fallback is reported as a real image.
     */
    public final void loadFallback() {
        usingPlaceholder = false;
        if (fallbackStarted) {
            return;
        }
        fallbackStarted = true;

        if (targetWidth != 0 && targetHeight != 0) {
            Picasso.get()
                    .load(fallbackUrl)
                    .config(Bitmap.Config.RGB_565)
                    .transform(this)
                    .into(this);
        } else {

            Picasso.get()
                    .load(fallbackUrl)
                    .config(Bitmap.Config.RGB_565)
                    .into(this);
        }


    }

    @Override
    public boolean load(Context context, DrawableSource.OnDrawableListener drawableListener) {
        this.context = context.getApplicationContext();
        this.listener = drawableListener;
        if (StringUtils.isEmpty(url)) {
            loadResource();
        } else if (TopPicksFragment2.isFeatureDisabled()) {
            checkTask = new ConnectionCheckTask();
            checkTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        } else {
            loadUrl();
        }
        return false;
    }


    /**
     * Lets Picasso tell differently sized results apart; it holds only the target size.
     */
    @Override
    public String key() {
        return "square(" + targetWidth + "x" + targetHeight + ")";
    }

    /**
     * Does nothing until load has set the context. cancel(false) lets a running check finish, but
     * AsyncTask then skips onPostExecute, so no load follows.
     */
    @Override
    public void release() {
        if (this.context != null) {
            if (checkTask != null) {
                checkTask.cancel(false);
            }
            Picasso.get().cancelRequest(this);
        }
    }

    /**
     * Largest scale that fits the input inside the output box, capped at 1 so images only shrink:
     * 1000x500 into 400x400 gives min(0.4, 0.8) = 0.4, while 200x100 gives min(2.0, 4.0), capped
     * to 1.0.
     */
    public final float computeScale(int inWidth, int inHeight, int outWidth, int outHeight) {
        final float maxScaleX = (float) outWidth / inWidth;
        final float maxScaleY = (float) outHeight / inHeight;
        final float scale = Math.min(maxScaleX, maxScaleY);
        return scale < 1.0f ? scale : 1.0f;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap != null && listener != null) {
            listener.onDrawableLoaded(new BitmapDrawable(context.getResources(), bitmap), url, usingPlaceholder);
        }
    }

    @Override
    public void onBitmapFailed(Exception ex, Drawable errorDrawable) {
        if (!fallbackStarted && !TextUtils.isEmpty(fallbackUrl)) {
            loadFallback();
        } else if (retryOnFail) {
            loadResource();
        } else {
            if (listener != null) {
                listener.onDrawableFailed(ex, url);
            }
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    /**
     * With a 400x400 target, a 1000x500 bitmap becomes 400x200; zero sizes return the source
     * untouched.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width == 0 || height == 0 || targetWidth == 0 || targetHeight == 0) {
            return source;
        }

        float sourceScale = computeScale(width, height, targetWidth, targetHeight);
        Bitmap result = Bitmap.createScaledBitmap(source, (int) (width * sourceScale), (int) (height * sourceScale), false);
        // createScaledBitmap can return the source itself when the size is unchanged, and that
        // bitmap must not be recycled.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Must be called before load, since the load methods read these values to decide whether to
     * attach the transformation; returns this for chaining.
     */
    public ConditionalImageSource setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        return this;
    }

}
