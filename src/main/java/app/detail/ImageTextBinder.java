/*
 * Static helpers that either fill a text view or hide it, and that start an image load through the
 * cache holder's loadWithCallback. A nested callback shows or hides an image view together with
 * its caption once a drawable arrives. It holds both views weakly, so a pending load neither keeps
 * them alive nor touches them after either has been collected.
 */
package app.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.BitmapUtils;

import java.lang.ref.WeakReference;

import app.image.ImageLoader;
import app.image.PicassoCacheHolder;

public class ImageTextBinder {

    public static void setTextOrHide(TextView view, String text) {

        // Null and empty text both collapse the view to GONE so it takes no layout space; a later
        // non-empty call makes it VISIBLE again.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(text);
    }

    public static void loadImage(ImageView view, String url, Context context, ImageLoader.BitmapCallback callback) {

        // A null view or URL returns without loading, so the callback is never invoked in that
        // case.
        if (view == null || url == null) {
            return;
        }
        PicassoCacheHolder.getInstance(context).loadWithCallback(url, view, callback);
    }

    public static class ImageTextCallback implements BitmapUtils.DrawableCallback {
        public WeakReference<ImageView> imageViewRef;
        public WeakReference<TextView> textViewRef;

        public ImageTextCallback(ImageView imageView, TextView textView) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.textViewRef = new WeakReference<>(textView);
        }

        @Override
        public void onDrawableLoaded(Drawable drawable) {
            ImageView imageView = imageViewRef.get();
            TextView textView = textViewRef.get();

            if (imageView == null || textView == null) {
                return;
            }

            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
                textView.setText(R.string.image_text_none);
                textView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
        }
    }
}
