/*
 * Fetches the device advertising ID on a background thread and hands it to a listener on the main
 * thread. doInBackground calls fetchAdId, and AsyncTask passes the result to onPostExecute, which
 * reports it unless the task was cancelled. The result is null when there is no context, Play
 * Services is not ready, the user limits ad tracking, or any exception occurs. The progressType
 * given to the constructor is passed back unchanged so the caller can match the result to its
 * request.
 */
package com.draratro.csx.ad.mobile.adid;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.draratro.csx.ad.mobile.common.AdProperty.ProgressType;

import java.io.IOException;

/**
 * Type arguments: execute inputs are ignored, no progress is published, and the result is the ID
 * string or null.
 */
public class AdIdManager extends AsyncTask<Object, Void, String>
{
    private Context context = null;
    
    private AdIdManagerListener listener = null;
    
    /**
     * Not read here except to be echoed back in the listener callback.
     */
    private ProgressType progressType;
    
    public AdIdManager(Context context, AdIdManagerListener listener, ProgressType type) {
        this.context = context;
        this.listener = listener;
        this.progressType = type;
    }
    
    /**
     * fetch AdId.
     * 
     * @return AdId
     */
    private String fetchAdId() {
        // Stays null on every path that does not reach the successful getId call.
        String id = null;
        
        if (context != null) {
            try {
                // Checks availability first so a device without usable Play Services yields null
                // without the blocking ID lookup.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                        // When limit-ad-tracking is on, the ID is withheld and the listener
                        // receives null, the same as a failure.
                        if (!isLAT) {
                            id = adInfo.getId();
                        }
                    }
                }
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                // ignored, no AdId is returned
            } catch (IOException | RuntimeException e) {
                // ignored, no AdId is returned
            } catch (Exception e) {
                // ignored, no AdId is returned
            }
        }
        
        return id;
    }
    
    /**
     * notify AdId fetched.
     */
    private void notifyAdIdFinished(String adId) {
        if (!isCancelled()) {
            listener.getAdIdFinished(adId, progressType);
        }
    }
    
    @Override
    protected String doInBackground(Object... context) {
        // The varargs argument is ignored; the Context captured by the constructor is used
        // instead.
        return fetchAdId();
    }

    @Override
    protected void onPostExecute(String adId) {
        // Runs on the main thread with the value returned by doInBackground.
        if (!isCancelled()) {
            listener.getAdIdFinished(adId, progressType);
        }
    }

    public interface AdIdManagerListener
    {
        /**
         * adId is null whenever no ID could be obtained or tracking is limited.
         */
        public void getAdIdFinished(String adId, ProgressType progressType);
    }
}
