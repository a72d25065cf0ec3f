/*
 * Decodes images into Bitmaps and Drawables from resources, URLs, streams and Base64 text, and
 * provides subsampling, PNG encoding and dp-to-pixel helpers. loadDrawableFromUrl blocks the
 * calling thread, while loadDrawableAsync runs the same load on a shared executor and passes the
 * result, possibly null, to a DrawableCallback.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.TypedValue;

import com.draratro.util.ThreadPoolExecutorWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {
    public static final String TAG = "ImageUtil";

    public static interface DrawableCallback {
        public void onDrawableLoaded(Drawable drawable);
    }

    /**
     * convert Bitmap to PNG.
     *
     * @param bitmap Bitmap object
     * @return PNG (byte[])
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bPngByte = baos.toByteArray();

        return bPngByte;
    }

    /**
     * Divides the shorter side by its requested size. Example: 1600 wide by 900 high with a
     * 300x300 request gives round(900/300) = 3. An image that fits within both requested sizes
     * keeps a factor of 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                return Math.round((float) height / (float) reqHeight);
            } else {
                return Math.round((float) width / (float) reqWidth);
            }
        }
        return 1;
    }

    public static Drawable decodeResourceDrawable(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills in outWidth and outHeight; the pixels are decoded in the second
        // pass using the chosen sample size.
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Converts a dp unit into the equivalent pixels depending on the
     * density of the displayed screen.
     *
     * @param dp Value in dp unit.
     * @param context Application context.
     * @return Converted pixel value.
     */
    public static int dpToPx(float dp, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. Example: 10
        // dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int)(dp * density + 0.5f);
    }

    public static Drawable loadDrawableFromUrl(String imageURL) {

        // A null or empty URL, or a failure to open the stream, returns null; once the stream is
        // open it is always closed after decoding.
        if ((imageURL == null) || "".equals(imageURL)) {
            return null;
        }

        InputStream imageStream = null;
        try {
            imageStream = new URL( imageURL ).openStream();
        } catch (IOException e) {
            return null;
        }

        try {
            return createDrawableFromStream(imageStream);
        } finally {
            try {
                imageStream.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /**
     * With a null callback nothing is loaded. The callback runs in onPostExecute, on the main
     * thread, after the background load.
     */
    public static void loadDrawableAsync(final String url, final DrawableCallback callback) {
        if (callback == null) {
            return;
        }
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            public Drawable doInBackground(Void... params) {
                return loadDrawableFromUrl(url);
            }
            @Override
            public void onPostExecute(Drawable result) {
                callback.onDrawableLoaded(result);
            }
        }.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    public static Drawable createDrawableFromStream(InputStream imageStream) {
        TypedValue typedValue = new TypedValue();
        // The stream is decoded with no Resources and a default density, so no density scaling
        // comes from a resource.
        typedValue.density = TypedValue.DENSITY_DEFAULT;
        return Drawable.createFromResourceStream(null, typedValue, imageStream, null);
    }

    public static Drawable decodeBase64Drawable(String strEncoded) {

        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(strEncoded.getBytes(), Base64.NO_WRAP));
        return createDrawableFromStream(bais);
    }

    public static Drawable decodeBase64ScaledDrawable(String strEncoded, int nTargetWidth, int nTargetHeight) {

        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(strEncoded.getBytes(), Base64.NO_WRAP));
        Bitmap bmp = BitmapFactory.decodeStream(bais);
        if (bmp == null) {
            return null;
        }
        int nWidth = bmp.getWidth();
        int nHeight = bmp.getHeight();
        // If either target is larger than the source or any size is not positive, the unscaled
        // bitmap is returned.
        if (nWidth <= 0 || nHeight <= 0 || nTargetWidth <= 0 || nTargetHeight <= 0
                ||nTargetWidth > nWidth || nTargetHeight > nHeight) {
            return new BitmapDrawable(bmp);
        }

        int nOutWidth = nTargetWidth;
        int nOutHeight = nTargetHeight;
        // Keeps the aspect ratio by fixing one target side. Example: a 800x400 source with a
        // 200x200 target is landscape, so the height becomes round(200 * 0.5) = 100, giving
        // 200x100; a portrait source keeps the target height instead.
        if (nWidth > nHeight) {
            nOutHeight = Math.round(nOutWidth * ((float)nHeight / nWidth));

        } else {
            nOutWidth = Math.round(nOutHeight * ((float)nWidth / nHeight));
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, nOutWidth, nOutHeight, false);
        return new BitmapDrawable(scaled);
    }
}
