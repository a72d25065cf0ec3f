/*
 * Fetches a sized drawable for a URL through ConditionalImageCache on a background thread, then
 * hands it to the listener on the handler's thread. Whitespace in the URL is encoded at
 * construction. release stops delivery of any result still pending but does not stop the fetch.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.draratro.tvsideview.common.util.ConditionalImageCache;
import com.velnenor.cardview.DrawableSource;

public class UrlDrawableSource implements DrawableSource {
    public static final String TAG = "e";

    public final Context context;
    public final String url;
    public final int width;
    public final int height;

    public boolean useCache = false;
    public final Handler handler;
    public OnDrawableListener listener;
    public boolean released;

    public UrlDrawableSource(Context context, String url, int width, int height) {
        if (url != null) {
            // Each run of whitespace becomes a single %20, so "a  b.jpg" becomes "a%20b.jpg".
            url = url.replaceAll("\\s+", "%20");
        }
        this.url = url;
        // A plain new Handler() binds to the constructing thread's Looper, so this object must be
        // built on a thread that has one; results are posted there.
        this.handler = new Handler();
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    public boolean load(Context context, OnDrawableListener listener) {
        if (listener == null) {
            return false;
        }
        this.listener = listener;

        // Each load starts a new thread. Nothing cancels it, so after release the fetch still runs
        // and only the delivery is skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = new ConditionalImageCache(UrlDrawableSource.this.context, url).loadOrFetch(width, height, useCache);
                // A null result is dropped, so the listener hears nothing when a fetch fails.
                if (drawable == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (UrlDrawableSource.this.listener != null && drawable != null) {
                            // Checked on the handler thread just before delivery, so calling
                            // release even after the post still stops the callback.
                            if (released) {
                                return;
                            }
                            UrlDrawableSource.this.listener.onDrawableLoaded(drawable, null, false);
                        }
                    }
                });
            }
        }).start();

        return false;
    }

    @Override
    public void release() {
        released = true;
    }
}
