package com.draratro.fx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;

import com.draratro.ui.R;

/**
 * Bitmap filter that uses a 9.patch to apply shadow effect to the source bitmap.
 */
public class NinePatchShadowFilter implements BitmapFilter {
    private Context mContext;
    private int mDx;
    private int mDy;

    /**
     * Creates an instance of {@link com.draratro.fx.NinePatchShadowFilter}.
     *
     * @param context The context providing access to the filesystem and
     *                other application-specific services.
     * @param dx      The horizontal shadow offset in pixels.
     * @param dy      The vertical shadow offset in pixels.
     */
    public NinePatchShadowFilter(Context context, int dx, int dy) {
        mContext = context;
        mDx = dx;
        mDy = dy;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return apply(source, mContext, mDx, mDy);
    }

    /**
     * Applies the filter to the source bitmap and returns the result
     * bitmap.
     *
     * @param source  A source bitmap.
     * @param context The context providing access to the filesystem and
     *                other application-specific services.
     * @param dx      The horizontal shadow offset in pixels.
     * @param dy      The vertical shadow offset in pixels.
     * @return A filtered bitmap.
     */
    public static Bitmap apply(Bitmap source, Context context, int dx, int dy) {
        // The ImageView only loads the resource as its background. The cast below needs that
        // resource to be a nine-patch.
        final ImageView shadow = new ImageView(context);
        shadow.setBackgroundResource(R.drawable.ux_view_shadow);

        NinePatchDrawable p = (NinePatchDrawable) shadow.getBackground();
        // The shadow extends dx and dy on each side, e.g. a 100x80 source with dx 4 and dy 6 gives
        // 108x92.
        Bitmap bm = Bitmap.createBitmap(source.getWidth() + 2 * dx, source.getHeight() + 2 * dy, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bm);
        p.setBounds(0, 0, source.getWidth() + 2 * dx, source.getHeight() + 2 * dy);
        p.draw(canvas);
        // Drawn after the shadow so the source covers it, inset by the offsets.
        canvas.drawBitmap(source, dx, dy, null);
        return bm;
    }
}
