/*
 * Callback that turns downloaded image bytes into a Bitmap.
 */
package com.draratro.sel.espresso.external;

import android.graphics.Bitmap;

public interface ImageDownloadStrategy$DecodeDelegate {
    Bitmap doDecode(byte[] bytes);
}
