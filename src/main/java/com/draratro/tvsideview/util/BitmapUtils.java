/*
 * Image helpers that crop bitmaps to a centred square, scale them to fit inside a box measured in
 * dp, and draw the result onto a new ARGB_8888 bitmap; the remaining methods hand their work to
 * ImageUtil. createScaleMatrix and computeScale give the fit-inside scale and the centring offset
 * that scaleBitmapToDp draws with. resizeBitmap and createSmallIcon are fixed-size front ends to
 * scaleBitmapToDp, and createSmallIcon crops to a square first.
 */
package com.draratro.tvsideview.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.draratro.tvsideview.common.util.ImageUtil;

public class BitmapUtils {

    public interface DrawableCallback {
        void onDrawableLoaded(Drawable drawable);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        return ImageUtil.bitmapToPng(bitmap);
    }

    /**
     * Cuts the largest centred square. For 300x200, x = (300-200)/2 = 50 and the result is 200x200
     * taken at (50,0); for 200x300, y = 50. Equal sides take the else branch with y = 0, which
     * returns the whole image.
     */
    public static Bitmap cropToSquare(Bitmap input) {
        int x = 0;
        int y = 0;
        int width = input.getWidth();
        int height = input.getHeight();
        if (width > height) {
            x = (width - height) / 2;
            width = height;
        } else {
            y = (height - width) / 2;
        }

        return Bitmap.createBitmap(input, x, y, width, width);
    }

    public static Drawable getResourceDrawable(Resources res, int mDrawable, int reqWidth, int reqHeight) {
        return ImageUtil.decodeResourceDrawable(res, mDrawable, reqWidth, reqHeight);
    }

    public static int dpToPx(float dp, Context context) {
        return ImageUtil.dpToPx(dp, context);
    }

    public static Drawable loadDrawable(String url) {
        return ImageUtil.loadDrawableFromUrl(url);
    }

    /**
     * Forwards the drawable from ImageUtil's callback type to the caller's DrawableCallback
     * unchanged.
     */
    public static void loadDrawableAsync(String url, final DrawableCallback callback) {
        ImageUtil.loadDrawableAsync(url, new ImageUtil.DrawableCallback() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                callback.onDrawableLoaded(drawable);
            }
        });
    }

    /**
     * Fits the source inside the target without distortion, then centres it. A 200x100 source
     * fitted into 100x100 gets scale 0.5, which makes a 100x50 image, and a translate of (0, 25).
     * The offsets use integer division, so an odd leftover is rounded toward zero.
     */
    public static final Matrix createScaleMatrix(int sWidth, int sHeight, int tWidth, int tHeight) {
        final float scale = computeScale(sWidth, sHeight, tWidth, tHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((tWidth - (int) (sWidth * scale)) / 2, (tHeight - (int) (sHeight * scale)) / 2);
        return matrix;
    }

    /**
     * Takes the smaller of the two axis ratios, so both scaled sides stay within the target.
     */
    public static final float computeScale(int scaleWidth, int sHeight, int tWidth, int tHeight) {
        return Math.min((float) tWidth / scaleWidth, (float) tHeight / sHeight);
    }

    public static Bitmap resizeBitmap(Context context, Bitmap input) {
        return scaleBitmapToDp(context, input, 400, 400);
    }

    public static Bitmap createSmallIcon(Context context, Bitmap input) {
        Bitmap squareInput = cropToSquare(input);
        return scaleBitmapToDp(context, squareInput, 64, 64);
    }

    /**
     * Converts dp to pixels with scaledDensity, so 64 dp at 2.0 gives 128 px, and letterboxes the
     * source into a transparent canvas of that size. setFilterBitmap smooths the resampling.
     */
    public static Bitmap scaleBitmapToDp(Context context, Bitmap bitmap, int width, int height) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        float scale = displayMetrics.scaledDensity;

        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);
        Matrix newIconMatrix = BitmapUtils.createScaleMatrix(bitmap.getWidth(), bitmap.getHeight(),
                newWidth, newHeight);

        Paint iconPaint = new Paint();
        iconPaint.setFilterBitmap(true);

        Bitmap outIcon = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas outIconCanvas = new Canvas(outIcon);
        outIconCanvas.drawBitmap(bitmap, newIconMatrix, iconPaint);

        return outIcon;
    }

    public static Drawable loadDrawableByName(String logoName) {
        return ImageUtil.decodeBase64Drawable(logoName);
    }

    public static Drawable loadScaledDrawable(String logoName, int reqWidth, int reqHeight) {
        return ImageUtil.decodeBase64ScaledDrawable(logoName, reqWidth, reqHeight);
    }
}
