/*
 * Callbacks for the host of a WebAdView; the JavaScript bridge calls onAdLoaded and onLoadAdError
 * on the UI thread with the ProgressType the page reported.
 */
package com.draratro.csx.ad.mobile.view;

import com.draratro.csx.ad.mobile.common.AdProperty;
import com.draratro.csx.ad.mobile.common.AdProperty.ProgressType;

public abstract interface WebAdView$WebAdViewListener
{
  public abstract boolean onAdTapped(String url);
  
  public abstract void onAdLoaded(int width, int height, int impBound, AdProperty.ProgressType type);
  
  public abstract void onLoadAdError(AdProperty.ProgressType type, String errorCode);
}
