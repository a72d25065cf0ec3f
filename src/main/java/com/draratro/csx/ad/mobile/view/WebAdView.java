package com.draratro.csx.ad.mobile.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.draratro.csx.ad.mobile.common.AdProperty;
import com.draratro.csx.ad.mobile.common.AdProperty.Env;
import com.draratro.csx.ad.mobile.common.AdProperty.LoadStatus;
import com.draratro.csx.ad.mobile.common.AdProperty.ProgressType;
import com.draratro.csx.ad.mobile.common.AdUtil;
import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.mobile.param.AdNetworkParams;
import com.draratro.csx.ad.mobile.param.AdNetworkParams.SAMParams;
import com.draratro.csx.ad.mobile.param.WebAdViewParam;
import com.draratro.csx.ad.mobile.param.WindowIdParam;

import java.util.Timer;

public class WebAdView
  extends WebView
{
  /**
   * Defaults for the production environment; init replaces all three when given an Env.
   */
  private String protocol = AdProperty.Env.PROD.getProtocol();
  private String host = AdProperty.Env.PROD.getHost();
  private String samEnv = AdProperty.Env.PROD.getSamEnv();
  /**
   * Changed by setDebugPath and setPath; read by loadPage.
   */
  private String path = "/csx/csxwin/html/android.min.html";
  WebAdView$WebAdViewListener listener;
  /**
   * Also held by the bridge, so setUniqueId changes what the page reads.
   */
  WebAdJavaScriptInterface$ADJSProperty jsProperty = null;
  /**
   * Stays 0 until init calls updateDensity, so toPixels returns 0 before that.
   */
  private float density = 0;
  Context context;
  /**
   * Kind of the last load started; prepareReload uses RELOAD_AD here to tell an already pending
   * reload apart.
   */
  AdProperty.ProgressType callType = AdProperty.ProgressType.UNKNOWN_AD;
  AdProperty.LoadStatus loadStatus = AdProperty.LoadStatus.INIT;
  
  /**
   * Delay in milliseconds for the load timeout task; 0 or less schedules no timer.
   */
  private int timeout = 0;
  
  Timer timer;

  /**
   * true when no load or reload is pending; startTimer clears it and the bridge callbacks set it.
   */
  boolean ready = true;
  
  /**
   * Guards loadStatus and ready against the bridge, whose methods run on another thread.
   */
  final Object lock = new Object();
  
  private void updateDensity(Context context)
  {
	  // The context must be an Activity; the cast fails otherwise.
	  DisplayMetrics metrics = new DisplayMetrics();
	  ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	  // Plain screen density, unaffected by the user's font scale.
	  density = metrics.density;
  }
  
  // Used by the JavaScript interface.
  protected final float getDensity()
  {
	  return this.density;
  }
  
  /**
   * Neither this nor the AttributeSet constructor calls init, so loadStatus stays INIT and loadAd
   * fails until init is called.
   */
  public WebAdView(Context context)
  {
    super(context);
    this.context = context;
  }
  
  public WebAdView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }
  
  public WebAdView(Context context, WebAdViewParam param) throws AdException
  {
    super(context);
    this.context = context;

    // A null param throws; otherwise every field is forwarded to init.
    if (param == null)
    {
      throw new AdException("WebAdViewParam is null.");
    }
    init(param.getEntityId(), param.getWidparam(), param.getEnv(), param.getListener(), param.getWidth(), param.getHeight(), param.getLang(), param.getCountry(), param.getUniqueId(), param.getAdNetworkParams(), param.getTimeout());
  }
  
  @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
  public void init(String entityId, WindowIdParam windowIdParam, AdProperty.Env sc, WebAdView$WebAdViewListener webAdViewListener, int dpWidth, int dpHeight, String lang, String country, String uniqueId, AdNetworkParams adNetworkParams, final int timeout)
    throws AdException
  {
	  // Hidden before any check runs, so the view is GONE even when a check below throws.
	  setVisibility(View.GONE);
    if (!AdUtil.checkEntityId(entityId))
    {
      String errorMessage = "EntityId[" + entityId + "] is illegal value.";
      throw new AdException(errorMessage);
    }
    // Every window id that is set must pass checkWindowId, and at least one must be set; a null
    // windowIdParam also fails. For example, a single xhdpi id that passes the check is enough.
    if (windowIdParam != null)
    {
      boolean number = false;
      if (windowIdParam.getCommonWid() != null)
      {
        if (!AdUtil.checkWindowId(windowIdParam.getCommonWid()))
        {
          String errorMessage = "CommonWindowId[" + windowIdParam.getCommonWid() + "] is illegal value.";
          throw new AdException(errorMessage);
        }
        number = true;
      }
      if (windowIdParam.getLdpiWid() != null)
      {
        if (!AdUtil.checkWindowId(windowIdParam.getLdpiWid()))
        {
          String errorMessage = "LdpiWindowId[" + windowIdParam.getLdpiWid() + "] is illegal value.";
          throw new AdException(errorMessage);
        }
        number = true;
      }
      if (windowIdParam.getMdpiWid() != null)
      {
        if (!AdUtil.checkWindowId(windowIdParam.getMdpiWid()))
        {
          String errorMessage = "MdpiWindowId[" + windowIdParam.getMdpiWid() + "] is illegal value.";
          throw new AdException(errorMessage);
        }
        number = true;
      }
      if (windowIdParam.getHdpiWid() != null)
      {
        if (!AdUtil.checkWindowId(windowIdParam.getHdpiWid()))
        {
          String errorMessage = "HdipWindowId[" + windowIdParam.getHdpiWid() + "] is illegal value.";
          throw new AdException(errorMessage);
        }
        number = true;
      }
      if (windowIdParam.getXhdpiWid() != null)
      {
        if (!AdUtil.checkWindowId(windowIdParam.getXhdpiWid()))
        {
          String errorMessage = "XhdpiWindowId[" + windowIdParam.getXhdpiWid() + "] is illegal value.";
          throw new AdException(errorMessage);
        }
        number = true;
      }
      if (windowIdParam.getXxhdpiWid() != null)
      {
        if (!AdUtil.checkWindowId(windowIdParam.getXxhdpiWid()))
        {
          String errorMessage = "XxhdpiWindowId[" + windowIdParam.getXxhdpiWid() + "] is illegal value.";
          throw new AdException(errorMessage);
        }
        number = true;
      }
      if (windowIdParam.getXxxhdpiWid() != null)
      {
        if (!AdUtil.checkWindowId(windowIdParam.getXxxhdpiWid()))
        {
          String errorMessage = "XxxhdpiWindowId[" + windowIdParam.getXxxhdpiWid() + "] is illegal value.";
          throw new AdException(errorMessage);
        }
        number = true;
      }
      if (!number)
      {
        throw new AdException("WindowId is required.");
      }
    }
    else
    {
      throw new AdException("WindowId is required.");
    }
    // Width must be positive and height may be zero: 320 by 0 passes, 0 by 50 throws.
    if ((dpWidth <= 0) || (dpHeight < 0))
    {
      String errorMessage = "width[" + dpWidth + "] or height[" + dpHeight + "] is illegal value.";
      throw new AdException(errorMessage);
    }
    if (webAdViewListener == null)
    {
      throw new AdException("WebAdViewListener is required.");
    }
    if (!AdUtil.checkLangCode(lang))
    {
      String errorMessage = "lang[" + lang + "] is illegal value.";
      throw new AdException(errorMessage);
    }
    if (!AdUtil.checkCountryCode(country))
    {
      String errorMessage = "country[" + country + "] is illegal value.";
      throw new AdException(errorMessage);
    }
    // Re-running init is refused only while a load is in progress; other states allow it.
    synchronized (lock)
    {
      if (AdProperty.LoadStatus.NOW_LOADING.equals(loadStatus)) {
        throw new AdException("Ad is Loading.");
      }
    }
    // A null Env keeps the current values, which may come from an earlier init or setSecure; a
    // non-null Env overwrites a protocol chosen by setSecure.
    if (sc != null)
    {
      protocol = sc.getProtocol();
      host = sc.getHost();
      samEnv = sc.getSamEnv();
    }
    
    this.timeout = timeout;
    listener = webAdViewListener;
    try
    {
      getSettings().setJavaScriptEnabled(true);
      getSettings().setUseWideViewPort(true);
      getSettings().setLoadWithOverviewMode(true);
      
      getSettings().setSupportZoom(false);
      getSettings().setBuiltInZoomControls(false);
      
      getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      // setTextZoom needs API level 14; fixing text zoom at 100 keeps the user's font size from
      // changing the ad layout.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        getSettings().setTextZoom(100);
      } else {
        getSettings().setTextSize(WebSettings.TextSize.NORMAL);
      }
      getSettings().setDomStorageEnabled(true);
      
      setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
      
      WebAdViewClient webAdViewClient = new WebAdViewClient(context, this);
      setWebViewClient(webAdViewClient);
      
      WebChromeClient webChromeClient = new WebChromeClient();
      setWebChromeClient(webChromeClient);
      
      // Must run before toPixels, which multiplies by density; density is 0 until this call.
      updateDensity(context);
      
      // Sizes stored for the page are in pixels, not dp.
      int dpiWidth = toPixels(dpWidth);
      int dpiHeight = toPixels(dpHeight);
      
      AdNetworkParams.SAMParams sp = null;
      boolean samPrmsFlg = false;
      // Makes sure the SAM parameters carry an env: an entry the caller stored under "SCEWEB"
      // keeps its own env and gets samEnv only when it has none, the caller's object being changed
      // in place; otherwise a new SAMParams with samEnv is added. A non-SAMParams entry under that
      // key fails the cast and ends in the AdException below.
      if (adNetworkParams == null)
      {
        adNetworkParams = new AdNetworkParams();
      }
      else
      {
        sp = (AdNetworkParams.SAMParams) adNetworkParams.getAdNetworkParams().get("SCEWEB");
        if (sp != null) {
          samPrmsFlg = true;
        }
      }
      if (samPrmsFlg)
      {
        if (sp.getEnv() == null) {
          sp.setEnv(samEnv);
        }
      }
      else {
        AdNetworkParams.SAMParams samParams = adNetworkParams.new SAMParams();
        samParams.setEnv(samEnv);
        adNetworkParams.setAdNetworkParams(samParams);
      }
      // Built after the SAM step so the serialized flexibleParam includes the env.
      jsProperty = new WebAdJavaScriptInterface$ADJSProperty(entityId, windowIdParam, dpiWidth, dpiHeight, lang, country, uniqueId, adNetworkParams);
      
      addJavascriptInterface(new WebAdJavaScriptInterface(context, this, jsProperty), "WebAd");
      
      // INIT_FINISHED is set only after every step above succeeded; on failure the previous status
      // is kept.
      synchronized (lock)
      {
        loadStatus = AdProperty.LoadStatus.INIT_FINISHED;
      }
      new StringBuilder().append("LoadStatus : ").append(loadStatus.name());
    }
    catch (Throwable e)
    {
      // Failures inside the try are wrapped with the cause's class name and message; the
      // validation exceptions above are thrown as they are.
      throw new AdException("init setting is failed.\n" + e.getClass().getName() + " : " + e.getMessage());
    }
  }

/**
* Makes sure the ad network parameters carry SAM parameters with an environment.
* 
* @param adNetworkParams the given parameters, may be null
* 
* @return the parameters to use
**/
private AdNetworkParams applySamEnv(AdNetworkParams adNetworkParams) throws AdException
{
  AdNetworkParams.SAMParams sp = null;
  boolean samPrmsFlg = false;
  if (adNetworkParams == null)
  {
    adNetworkParams = new AdNetworkParams();
  }
  else
  {
    sp = (AdNetworkParams.SAMParams) adNetworkParams.getAdNetworkParams().get("SCEWEB");
    if (sp != null) {
      samPrmsFlg = true;
    }
  }
  if (samPrmsFlg)
  {
    if (sp.getEnv() == null) {
      sp.setEnv(samEnv);
    }
  }
  else {
    AdNetworkParams.SAMParams samParams = adNetworkParams.new SAMParams();
    samParams.setEnv(samEnv);
    adNetworkParams.setAdNetworkParams(samParams);
  }
  // Returns the given object, changed in place, or a new one when null was passed.
  return adNetworkParams;
}

	/**
 	* set the Setting Unique ID
 	* 
 	* @param uniqueId
 	* 
 	* @return void
 	**/
protected final void setUniqueId(String uniqueId) {
  // Must follow init; jsProperty is null before it.
  jsProperty.uniqueId = uniqueId;
}

/**
* make a advertisement load possible.
* 
* @return boolean (This processing succeeded. : "true", Not performed. : "false")
**/
protected final synchronized boolean tryBeginLoad() {
	// Fails before init (INIT), during a load (NOW_LOADING) or while ready is false; INIT_FINISHED
	// and LOAD_FINISHED both allow a new load.
	synchronized (lock) {
	  if (AdProperty.LoadStatus.INIT.equals(loadStatus)) {
	    return false;
	  }
	  
	  if (AdProperty.LoadStatus.NOW_LOADING.equals(loadStatus)) {
	    return false;
	  }
	  
	  if (ready == false) {
	    return false;
		}
	  
	  loadStatus = AdProperty.LoadStatus.NOW_LOADING;
	  callType = AdProperty.ProgressType.LOAD_AD;
	}

	// Started after the lock is released; it clears ready and arms the timeout.
	startTimer();

	return true;
}

/**
* Loading a HTML document. 
* (It supports both "http" and "https".)
* 
* @return void
**/
protected final synchronized void loadPage() {
  StringBuilder urlStr = new StringBuilder();
  urlStr.append(protocol).append("://").append(host).append(path);
  loadUrl(urlStr.toString());
}

/**
* Call the function of JavaScript.
* 
* @return void
**/
protected final synchronized void invokeReload() {
  loadUrl("javascript:reloadAd()");
}

/**
* Checks whether the requested operation may be performed.
* A permitted reload starts the timeout timer.
* 
* @param type the requested progress type
* 
* @return int ("The request may proceed : 0")
*              ("A reload is already in progress : 1")
*              ("The request is impossible : -1")
**/
protected final synchronized int prepareReload(AdProperty.ProgressType type)
{
  // Outcomes: any status but LOAD_FINISHED gives -1; RESIZE_AD or another non-reload type gives 0
  // with no timer; RELOAD_AD while ready records callType, starts the timer and gives 0; RELOAD_AD
  // while not ready gives 1 if the pending call is a reload, else -1.
  int res = -1;
  new StringBuilder().append("status : ").append(loadStatus);
  new StringBuilder().append("callType : ").append(callType);
  new StringBuilder().append("type : ").append(type);
  synchronized (lock)
  {
    if (AdProperty.LoadStatus.LOAD_FINISHED.equals(loadStatus))
    {
      if (AdProperty.ProgressType.RELOAD_AD.equals(type))
      {
        if (ready)
        {
          callType = AdProperty.ProgressType.RELOAD_AD;
          res = 1;
        }
        else if (AdProperty.ProgressType.RELOAD_AD.equals(callType))
        {
          return 1;
        }
        else
        {
          res = -1;
        }
      }
      else
      {
        res = 0;
      }
    }
  }
  // Here 1 only marks that a timer must start; it is mapped to 0, so callers see 1 only from the
  // early return above.
  if (res == 1)
  {
    startTimer();
    res = 0;
  }
  return res;
}

private void startTimer()
{
  // Cleared even with timeout 0, in which case only a bridge callback sets ready again.
  ready = false;
  // Cancels a previous timer so only one timeout task is armed at a time.
  if (timer != null) {
    timer.cancel();
  }
  if (timeout > 0)
  {
    timer = new Timer();
    timer.schedule(new LoadTimeoutTask(this), timeout);
  }
}

private int toPixels(int dp)
{
  // Math.round, not truncation: 101 dp at density 1.5 is 151.5 and becomes 152.
  return Math.round(dp * density);
}

  public synchronized void loadAd()
    throws AdException
  {
    boolean loaded = tryBeginLoad();
    if (loaded == false) {
      throw new AdException("loadAd failure.");
    }
    loadPage();
  }
  
  public synchronized void reloadAd()
    throws AdException
  {
    // A result of 1 means a reload is already pending, so nothing is sent and nothing is thrown.
    int ret = prepareReload(AdProperty.ProgressType.RELOAD_AD);
    if (ret == 0) {
      invokeReload();
    } else if (ret == -1) {
      throw new AdException("reloadAd failure.");
    }
  }
  
  public synchronized void resizeAd(int dpWidth)
    throws AdException
  {
    // Height 0 is allowed by the check below.
    resizeAd(dpWidth, 0);
  }
  
  public synchronized void resizeAd(int dpWidth, int dpHeight)
    throws AdException
  {
    // Checked before the size is validated; for RESIZE_AD prepareReload changes no state, so a bad
    // size throws with nothing altered.
    int ret = prepareReload(AdProperty.ProgressType.RESIZE_AD);
    if (ret == 0)
    {
      if ((dpWidth <= 0) || (dpHeight < 0))
      {
        String errorMessage = "width[" + dpWidth + "] or height[" + dpHeight + "] is illegal value.";
        
        throw new AdException(errorMessage);
      }
      StringBuilder url = new StringBuilder();
      // Sends pixel sizes: 320 by 50 dp at density 2.0 becomes javascript:resizeAd(640, 100).
      url.append("javascript:resizeAd(")
        .append(toPixels(dpWidth))
        .append(", ")
        .append(toPixels(dpHeight))
        .append(")");
      loadUrl(url.toString());
    }
    else
    {
      if (ret == -1)
      {
        throw new AdException("resizeAd failure.");
      }
      return;
    }
  }
  
  public synchronized void sendImpression()
  {
    // Reloads keep LOAD_FINISHED, so impressions can still be sent after them; before the first
    // load finishes this does nothing.
    if (AdProperty.LoadStatus.LOAD_FINISHED.equals(loadStatus)) {
      loadUrl("javascript:impression()");
    }
  }
  
  public void setSecure(boolean isSecure)
  {
    // Only the protocol changes; an Env given to a later init overwrites it.
    if (isSecure) {
      protocol = "https";
    } else {
      protocol = "http";
    }
  }
  public void setDebugPath() {
    // Both path setters take effect on the next loadPage.
    path = "/csx/csxwin/html/android.html";
  }
  public void setPath() {
    path = "/csx/csxwin/html/android.min.html";
  }
}
