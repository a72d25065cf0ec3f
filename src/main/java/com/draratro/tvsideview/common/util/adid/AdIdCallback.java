/*
 * Receives the outcome of AdIdGetter.getAdvertisingId: an error status or the ID string.
 */
package com.draratro.tvsideview.common.util.adid;

public interface AdIdCallback {
    void onError(AdIdGetter.AdIdGetterErrorStatus adIdGetterErrorStatus);

    void onSuccess(String adId);
}
