/*
 * Callback type through which a ready Bitmap is handed to a receiver.
 */
package app.detail2;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapReady(Bitmap bitmap);
}
