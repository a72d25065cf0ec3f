/*
 * Keeps one lazily created ImageLoader shared through a static field, and for each instance the
 * global Picasso, whose memory cache it fills directly with bitmaps keyed by URL.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

public class PicassoCacheHolder {
    public Picasso picasso;
 
   public static ImageLoader instance;
   /**
    * Creates the loader on the first call only; later calls return that instance and ignore their
    * context argument.
    */
   public static ImageLoader getInstance(Context context) {
        if(instance == null)
            instance = new ImageLoader(context);
        return instance;
    }

    public PicassoCacheHolder(final Context context) {
        picasso = Picasso.get();
    }

    public void cacheBitmap(String url, Bitmap bitmap) {
        //Set Cache!
        PicassoTools.getCache(picasso).set(url,bitmap);
    }
}
