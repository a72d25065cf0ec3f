package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Mobile Ads SDK's listener (see MobileAds): told once initialization is done.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
