/*
 * Callback with no arguments, meant to be run once a download has finished.
 */
package com.draratro.sel.espresso;

public interface DownloadListener {
    void onDownloadFinished();
}
