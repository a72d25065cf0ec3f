/*
 * Callback that receives an image URI together with its raw downloaded bytes.
 */
package com.draratro.sel.espresso.external;

public interface ImageDownloadStrategy$OnDownloadListener {
    void onDownload(String imageUri, byte[] data);
}
