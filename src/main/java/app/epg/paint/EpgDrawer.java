/*
 * Draws an EPG grid onto a Canvas and supplies subclasses with bitmaps by key. drawItems paints
 * the background, then each cell through the subclass's drawCell, then the header and the corner
 * frame with its overlay. getBitmap returns a cached bitmap or schedules a load on the main
 * thread; BitmapLoadCallback stores the loaded bitmap in the shared cache and asks the engine to
 * redraw, so a later pass draws it. backgroundDrawable and frameDrawable are not set here and must
 * be assigned before drawHeader or drawFrame runs.
 */
package app.epg.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;

import app.epg2.EpgEngine;
import app.image.ImageLoader;
import app.image.PicassoCacheHolder;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.epg.view.LayoutInfo;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EpgDrawer {

    /**
     * Holds the drawer weakly so a pending load does not keep a discarded drawer alive. A null
     * bitmap or a collected drawer drops the result, leaving the placeholder under that key.
     */
    public static class BitmapLoadCallback implements ImageLoader.BitmapCallback {
        public String key;
        public WeakReference<EpgDrawer> owner;

        public BitmapLoadCallback(EpgDrawer owner, String key) {
            this.key = key;
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onBitmap(final Bitmap bitmap) {
            EpgDrawer drawer = owner.get();
            if(drawer == null || bitmap == null) {
                return;
            }
            // Replacing the placeholder with the real bitmap is what lets the next getBitmap call
            // return it.
            getBitmapCache(drawer).put(key, bitmap);
            drawer.onBitmapCached(key, bitmap);
            drawer.requestRedraw();
        }
    }

    public final EpgEngine controller;
    public final Paint fillPaint = new Paint();
    public NinePatchDrawable backgroundDrawable;
    public NinePatchDrawable frameDrawable;
    /**
     * Synchronized because the posted main-thread task and the load callback write entries while
     * getBitmap may read from whichever thread draws.
     */
    public final Map<String, Bitmap> bitmapCache;
    public float offsetY;
    public float offsetX;

    /**
     * A 1x1 sentinel stored under a key while its load is pending; getBitmap compares it by
     * identity and never returns it.
     */
    public final Bitmap placeholderBitmap;
    public final ImageLoader imageLoader;
    public final Handler mainHandler;

    public static Map<String, Bitmap> getBitmapCache(EpgDrawer drawer) {
        return drawer.bitmapCache;
    }

    public static ImageLoader getImageLoader(EpgDrawer drawer) {
        return drawer.imageLoader;
    }

    public void clearBitmapCache() {
        bitmapCache.clear();
    }

    public EpgDrawer(Context context, EpgEngine controller) {
        this.controller = controller;
        fillPaint.setColor(context.getResources().getColor(R.color.timeline_block_renderer_color2, null));

        bitmapCache = Collections.synchronizedMap(new HashMap<>());
        placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        imageLoader = PicassoCacheHolder.getInstance(context);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void requestRedraw() {
        controller.redraw();
    }

    public abstract void bindCell (Channel2 cellItem);

    public final void drawHeader(Canvas canvas, FloatRect grid, LayoutInfo gridInfo) {
        backgroundDrawable.setBounds(gridInfo.getHeaderRect(grid));
        backgroundDrawable.draw(canvas);
    }

    public final void drawFrame(Canvas canvas, RectF rect) {
        canvas.drawRect(rect, fillPaint);
        // NinePatchDrawable takes integer bounds, so the float rect is truncated, e.g. a left edge
        // of 10.7 becomes 10.
        frameDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        frameDrawable.draw(canvas);
        // The overlay is drawn last so it sits above both the fill and the frame.
        drawOverlay(canvas, rect);
    }

    public void onBitmapCached(String key, Bitmap bitmap) {
    }

    /**
     * Returns null for an unknown key and for one whose load is pending. Trace for key "a": the
     * first call returns null and posts a task; that task stores the placeholder, so later calls
     * return null without posting again; once onBitmap stores the bitmap, the next call returns
     * it. Calls made before the posted task runs each post another task.
     */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // the placeholder marks a load already in progress
                    getBitmapCache(EpgDrawer.this).put(key, placeholderBitmap);
                    getImageLoader(EpgDrawer.this).loadWithCallback(key, null, new BitmapLoadCallback(EpgDrawer.this, key));
                }
            });
        }
        return bitmap == placeholderBitmap ? null : bitmap;
    }

    public abstract void drawCell(Canvas canvas, Channel2 programItem, FloatRect grid, float y, float v);

    public abstract void drawOverlay(Canvas canvas, RectF rect);

    /**
     * Order matters: cells are drawn over the background, and the header and corner frame are
     * drawn over the cells. viewWidthDp and viewHeightDp become drawCell's last two arguments.
     */
    public void drawItems(final Canvas canvas, final List<Channel2> cells, FloatRect grid, float viewWidthDp, float viewHeightDp, LayoutInfo gridInfo) {
        drawBackground(canvas, grid);
        for(Channel2 cell : cells) {
            drawCell(canvas, cell, grid, viewWidthDp, viewHeightDp);
        }
        RectF rect = gridInfo.getCornerRect();
        drawHeader(canvas, grid, gridInfo);
        drawFrame(canvas, rect);
    }

    public abstract void drawBackground(Canvas canvas, FloatRect grid);

}
