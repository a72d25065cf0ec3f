/*
 * Gathers the settings the ad page reads through the bridge: ids, pixel size and locale codes are
 * stored as given, while the window-id map and the ad network parameter map are serialized to JSON
 * strings.
 */
package com.draratro.csx.ad.mobile.view;

import com.draratro.csx.ad.mobile.common.AdUtil;
import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.mobile.param.AdNetworkParams;
import com.draratro.csx.ad.mobile.param.WindowIdParam;

import org.json.JSONObject;

public class WebAdJavaScriptInterface$ADJSProperty
{
  public String country;
  public int height;
  public String lang;
  public String windowIds;
  public String uniqueId;
  public String entityId;
  public int width;
  public String flexibleParam;
  
  public WebAdJavaScriptInterface$ADJSProperty(String entityId, WindowIdParam windowIdParam, int width, int height, String lang, String country, String uniqueId, AdNetworkParams adNetworkParams)
    throws AdException
  {
    this.entityId = entityId;
    this.width = width;
    this.height = height;
    this.lang = lang;
    this.country = country;
    this.uniqueId = uniqueId;
    
    // windowIdParam must not be null here; windowIds stays null when the map yields no JSON
    // object.
    JSONObject windowIdObj = AdUtil.mapToJsonObject(windowIdParam.getWindowIdMap());
    if (windowIdObj != null) {
      windowIds = windowIdObj.toString();
    }
    // With null adNetworkParams, flexibleParam stays null.
    if (adNetworkParams != null)
    {
      JSONObject flexibleParamObj = AdUtil.mapToJsonObject(adNetworkParams.getAdNetworkParams());
      if (flexibleParamObj != null) {
        flexibleParam = flexibleParamObj.toString();
      }
    }
  }
}
