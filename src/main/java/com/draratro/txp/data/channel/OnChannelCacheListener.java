/*
 * Callback interface whose single no-argument method reports completion, carrying no result or
 * error.
 */
package com.draratro.txp.data.channel;

public interface OnChannelCacheListener {
    void onFinished();
}
