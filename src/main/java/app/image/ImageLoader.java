/*
 * Loads images with Picasso, either into an ImageView or, when a BitmapCallback is given, into a
 * Target that hands the bitmap to that callback. General loads use the shared Picasso.get()
 * instance and pick one source: the error icon for an empty URL, a bundled label drawable for a
 * URL containing the marker, or else the URL itself. Video thumbnails use a second Picasso
 * instance, built once and kept in the picasso field, whose request handler turns a "video:" URI
 * into a frame read from a local file. The class is also its own Transformation, which shrinks
 * bitmaps to three quarters of their size.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.widget.ImageView;

import com.draratro.tvsideview.phone.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ImageLoader implements Transformation {
    public static final String YOUTUBE_MARKER = "mk_youtube_s";
    /**
     * Holds the application context weakly; once it is cleared, every load method returns at once
     * and no callback or listener is ever called.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Built lazily by the first video-thumbnail call and reused afterwards, and null until then,
     * in which case cancelLoad does nothing. loadImage uses Picasso.get() instead, so cancelLoad
     * reaches only thumbnail requests.
     */
    public Picasso picasso;
    /**
     * Picasso keeps only a weak reference to a Target, so each callback Target stays here until it
     * reports success or failure; without this it could be collected and its callback would never
     * run.
     */
    public Set<Target> pendingTargets = new HashSet<>();
    
    public ImageLoader(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }
    
    public void cancelLoad(ImageView imageView) {
        if (picasso != null) {
            picasso.cancelRequest(imageView);
        }
    }

    /**
     * Matches the marker as a substring anywhere in the URL; null and empty input give false.
     */
    public final boolean isYoutubeUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }

        if (imageUrl.contains(YOUTUBE_MARKER)) {
            return true;
        }

        return false;
    }

    /**
     * No resize, placeholder or error icon, so an empty URL loads nothing and leaves the view as
     * it was.
     */
    public void load2(String imageUrl, ImageView imageView) {
        loadImage(imageUrl, imageView, 0, 0, 0, 0, null, null);
    }

    /**
     * errorIcon is 0 here, so an empty URL returns before the placeholder is ever shown.
     */
    public void loadWithPlaceholder(String imageUrl, ImageView imageView, int placeholderIcon) {
        loadImage(imageUrl, imageView, 0, 0, 0, placeholderIcon, null, null);
    }

    /**
     * A non-null callback takes over from imageView: the view is then never loaded into, and the
     * callback gets null on failure. Nothing runs, not even the callback, when the context is gone
     * or when the URL is empty and errorIcon is not positive.
     */
    public void loadImage(String imageUrl1, final ImageView imageView, final int width, final int height, final int errorIcon, final int placeHolderIcon, final BitmapCallback callback, final LoadListener loadListener) {
        final Context context = this.contextRef.get();
        if (context == null) {
            return;
        }

        boolean hasCallback = callback != null;
        
        RequestCreator requestCreator;
        if (TextUtils.isEmpty(imageUrl1)) {
            if (errorIcon <= 0) {
                return;
            }
            // With an empty URL the error icon becomes the image source itself, and it is also set
            // as the error drawable further down.
            requestCreator = Picasso.get().load(errorIcon).config(Bitmap.Config.RGB_565);//Load error icon
        } else if (isYoutubeUrl(imageUrl1)) {
            requestCreator = Picasso.get().load(R.drawable.cvp_label_youtube).config(Bitmap.Config.RGB_565);//YouTube label
        } else {
            // RGB_565 stores two bytes per pixel and drops alpha, half the memory of ARGB_8888.
            requestCreator = Picasso.get().load(imageUrl1).config(Bitmap.Config.RGB_565);//Load from URL
        }
        
        // An explicit size needs both sides positive; width 200 with height 0 falls through. fit()
        // measures the destination view, which a Target lacks, so it is applied only when loading
        // into an ImageView.
        if ((width > 0) && (height > 0)) {
            requestCreator = requestCreator.resize(width, height);
        } else if (!hasCallback) {
            requestCreator = requestCreator.fit().centerInside();
        }
        
        if (placeHolderIcon > 0) {
            requestCreator = requestCreator.placeholder(placeHolderIcon);
        }
        if (errorIcon > 0) {
            requestCreator = requestCreator.error(errorIcon);
        }
        
        if (hasCallback) {
            Target target = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    callback.onBitmap(null);
                    pendingTargets.remove(this);
                    if (loadListener != null) {
                        loadListener.onLoadFailed();
                    }
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    callback.onBitmap(bitmap);
                    pendingTargets.remove(this);
                    if (loadListener != null) {
                        loadListener.onLoadSucceeded();
                    }
                }
            };
            
            // Added before into(): a memory-cache hit can call onBitmapLoaded inside into(), and
            // adding afterwards would leave the finished Target in the set.
            pendingTargets.add(target);
            requestCreator.into(target);
        } else {
            // With neither a callback nor a view, the request is built but never started.
            if (imageView != null) {
                requestCreator.into(imageView);
            }
        }
    }

    public void loadResizedWithCallback(String imageUrl, ImageView imageView, int width, int height, int errorIcon, BitmapCallback callback) {
        loadImage(imageUrl, imageView, width, height, errorIcon, 0, callback, null);
    }

    public void loadWithCallback(String imageUrl, ImageView imageView, BitmapCallback callback) {
        loadImage(imageUrl, imageView, 0, 0, 0, 0, callback, null);
    }
    
    /**
     * Only the handler built when picasso is first created is registered, so the thumbnailKind of
     * that first call is the one used by all later loads; handlers built later only supply the
     * scheme.
     */
    public void loadVideoThumbnail(final String videoUrl, final ImageView imageView, final int thumbnailKind, final int errorIcon, final int placeHolderIcon, final int bkColor) {
        final Context context = this.contextRef.get();
        if (context == null) {
            return;
        } else {
            // For videoUrl "/sdcard/a.mp4" the URI is "video:/sdcard/a.mp4", whose scheme matches
            // the handler and whose path is the file handed to ThumbnailUtils.
            VideoThumbnailHandler videoThumbnailHandler = new VideoThumbnailHandler(thumbnailKind);
            if (picasso == null) {
                picasso = new Picasso.Builder(context).addRequestHandler(videoThumbnailHandler).build();
            }
            // Picasso rejects a zero placeholder resource, so this branch also needs a positive
            // placeHolderIcon. On success the view's background becomes bkColor; on error it
            // becomes a fixed color.
            if (errorIcon > 0) {
                picasso.load(videoThumbnailHandler.scheme + ":" + videoUrl).placeholder(placeHolderIcon).error(errorIcon).config(Bitmap.Config.RGB_565).transform(this).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setBackgroundColor(bkColor);
                    }

                    @Override
                    public void onError(Exception e) {
                        imageView.setBackgroundColor(Color.parseColor("#dcdcdc"));
                    }
                });
            } else {
                // Without an error icon there is no placeholder, background change or callback,
                // but the 75% transform still applies.
                picasso.load(videoThumbnailHandler.scheme + ":" + videoUrl).config(Bitmap.Config.RGB_565).transform(this).into(imageView);
            }
        }
    }

    /**
     * resizeDimen takes dimension resource IDs, not pixels, and centerInside keeps the aspect
     * ratio inside them. The branch with an error icon resizes without the 75% transform, while
     * the other branch transforms without resizing.
     */
    public void loadVideoThumbnailResized(final String videoUrl, final ImageView imageView, final int thumbnailKind, final int errorIcon, final int placeHolderIcon, int dimenWidth, int dimenHeight) {
        final Context context = this.contextRef.get();
        if (context == null) {
            return;
        } else {
            VideoThumbnailHandler videoThumbnailHandler = new VideoThumbnailHandler(thumbnailKind);
            if (picasso == null) {
                picasso = new Picasso.Builder(context).addRequestHandler(videoThumbnailHandler).build();
            }
            if (errorIcon > 0) {
                picasso.load(videoThumbnailHandler.scheme + ":" + videoUrl).placeholder(placeHolderIcon).error(errorIcon).config(Bitmap.Config.RGB_565).resizeDimen(dimenWidth, dimenHeight).centerInside().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    @Override
                    public void onError(Exception e) {
                        imageView.setBackgroundColor(Color.parseColor("#dcdcdc"));
                    }
                });
            } else {
                picasso.load(videoThumbnailHandler.scheme + ":" + videoUrl).config(Bitmap.Config.RGB_565).transform(this).into(imageView);
            }
        }
    }

    /**
     * Picasso holds the Target weakly, so the caller must keep its own reference until a callback
     * arrives. transform decides whether the 75% scaling runs.
     */
    public void loadVideoThumbnailInto(String videoUrl, Target target, int thumbnailKind, boolean transform) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        } else {
            VideoThumbnailHandler videoThumbnailHandler = new VideoThumbnailHandler(thumbnailKind);
            if (picasso == null) {
                picasso = new Picasso.Builder(context).addRequestHandler(videoThumbnailHandler).build();
            }
            if (transform) {
                picasso.load(new StringBuilder().append(videoThumbnailHandler.scheme).append(":").append(videoUrl).toString()).config(Bitmap.Config.RGB_565).transform(this).into(target);
            } else {
                picasso.load(new StringBuilder().append(videoThumbnailHandler.scheme).append(":").append(videoUrl).toString()).config(Bitmap.Config.RGB_565).into(target);
            }
        }
    }

    @Override
    public String key() {
        return "square()";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = source.getWidth();
        int height = source.getHeight();
        if (size == 0 || height == 0) {
            return source;
        }
        size = (int) (((double) size) * 0.75d);
        if (size == 0) {
            return source;
        }
        height = (int) (((double) height) * 0.75d);
        if (height == 0) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, size, height, false);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Serves "video"-scheme requests by extracting a frame from the file at the URI path, and
     * reports the result as loaded from disk.
     */
    public static class VideoThumbnailHandler extends RequestHandler {
        public final int thumbnailKind;
        /**
         * Compared exactly with the request URI scheme, and also used by the load methods to build
         * those URIs, so the two always agree.
         */
        public String scheme = "video";

        public VideoThumbnailHandler(int thumbnailKind) {
            this.thumbnailKind = thumbnailKind;
        }
        
        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return scheme != null && this.scheme.equals(scheme);
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), this.thumbnailKind);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
