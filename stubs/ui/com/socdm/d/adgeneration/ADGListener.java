package com.socdm.d.adgeneration;

/**
 * STAND-IN (see {@link ADG}): the banner's listener.
 */
public abstract class ADGListener {

    public abstract void onReceiveAd();

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }
}
