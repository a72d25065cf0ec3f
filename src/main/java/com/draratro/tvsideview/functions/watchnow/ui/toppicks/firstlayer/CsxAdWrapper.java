/*
 * Wraps one ad slot from the CSX ad library for a top-picks first-layer tile. The constructor
 * builds a CsxAd from the service's ad entity and window ids. load() or loadAdForProvider() then
 * sends a request with device and app targeting, and the AdLoadListener callbacks store the
 * response and move adState to SUCCESS or ERROR. Every state change goes through setAdState, which
 * reports this wrapper's adIndex to the owner's AdIndexCallback so the owner can refresh that
 * slot. Once a response is stored, sendImpression and sendClick fire the ad's beacons and also log
 * the event through ActionLogger. Context is held weakly, and most entry points return early once
 * it has been collected.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.csx.ad.internal.common.AdProperty;
import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.internal.loader.CsxAdListener;
import com.draratro.csx.ad.internal.manager.CsxAd;
import com.draratro.csx.ad.internal.param.CsxAdErrorResponse;
import com.draratro.csx.ad.internal.param.CsxAdLoadParams;
import com.draratro.csx.ad.internal.param.CsxAdParams;
import com.draratro.csx.ad.internal.param.CsxAdResponseParams;
import com.draratro.csx.ad.internal.param.adnetwork.SAMParams;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import app.internal.tvsideview.common.util.DebugLog;
import app.internal.tvsideview.common.util.PackageUtil;
import app.internal.tvsideview.common.actionlog.ActionLogger;
import app.internal.tvsideview.common.device.DeviceRecordProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CsxAdWrapper {
    public static final String TAG = CsxAdWrapper.class.getSimpleName();

    public static final String DEVICE_TYPE_NAME_KEY = "deviceTypeName";
    public static final String APPLICATION_NAME_KEY = "applicationName";
    public static final String KDDI_VIDEOPASS_PACKAGE = "com.kddi.android.videopass";
    public static final int MAX_DEVICE_RECORDS = 15;
    /**
     * Evaluates to 20000 and is passed to CsxAdLoadParams.setTimeout on every load.
     */
    public static final int LOAD_TIMEOUT_MS = 10 * 1000 * 2;

    // 基本のAdのEnvはPROD
    public static final AdProperty.Env ENV = AdProperty.Env.PROD;

    /**
     * INITIAL until loadAd runs, LOADING while the request is out, then SUCCESS or ERROR from the
     * listener; initAd also sets ERROR when building the CsxAd throws.
     */
    public enum AdState {
        INITIAL, LOADING, SUCCESS, ERROR
    }

    interface AdViewCallback {
        void onAdStateChanged(AdState state, int index);
        void onVisibilityChanged(boolean visibility, int index);
        boolean isVisible();
    }

    /**
     * Implemented by the owner of the wrapper; setAdState calls it with adIndex after each state
     * change.
     */
    interface AdIndexCallback {
        void onAdIndexChanged(int index);
    }

    public WeakReference<Context> contextRef;

    public Service service;
    /**
     * Slot position reported through indexCallback; stays 0 until setAdIndex is called.
     */
    public int adIndex;
    public AdState adState = AdState.INITIAL;
    /**
     * Set only by onAdLoaded; while it is null, sendImpression and sendClick do nothing.
     */
    public CsxAdResponseParams responseParams;

    /**
     * Stays null when the context was gone at construction or the CsxAd constructor threw, and
     * then loadAd returns without requesting.
     */
    public CsxAd csxAd;

    public AdIndexCallback indexCallback;

    /**
     * The ad library holds this listener, and the listener holds the wrapper only through a
     * WeakReference, so a pending load does not keep the wrapper alive; callbacks that arrive
     * after it is collected are dropped.
     */
    private static class AdLoadListener implements CsxAdListener {
        public WeakReference<CsxAdWrapper> wrapperRef;

        public AdLoadListener(CsxAdWrapper wrapper) {
            this.wrapperRef = new WeakReference<>(wrapper);
        }

        @Override
        public void onAdLoaded(CsxAdResponseParams responseParams) {
            if (wrapperRef.get() == null) {
                return;
            }

            CsxAdWrapper wrapper = wrapperRef.get();
            DebugLog.info(TAG, "onAdLoaded");
            // The response is stored before the state change so the owner, notified inside
            // setAdState, already sees it through getResponseParams.
            wrapper.responseParams = responseParams;
            wrapper.setAdState(AdState.SUCCESS);
        }

        @Override
        public void onLoadAdError(CsxAdErrorResponse csxAdErrorResponse) {
            if (wrapperRef.get() == null) {
                return;
            }

            CsxAdWrapper wrapper = wrapperRef.get();
            DebugLog.info(TAG, "onLoadAdError : errorCode = " + csxAdErrorResponse.getCode()
                    + " , errorMessage = " + csxAdErrorResponse.getMessage());
            wrapper.setAdState(AdState.ERROR);
        }
    }

    /**
     * indexCallback must be assigned before initAd, because its error path calls setAdState, which
     * invokes the callback; at that point adIndex is still 0.
     */
    public CsxAdWrapper(Context context, Service service, AdIndexCallback indexCallback) {
        contextRef = new WeakReference<>(context);
        this.service = service;
        this.indexCallback = indexCallback;

        initAd();
    }

    private void initAd() {
        if (contextRef.get() == null) {
            return;
        }

        try {
            CsxAdParams adParams = new CsxAdParams();
            adParams.setEntityId(service.getAd().getEntityId());
            adParams.setWindowId(service.getAd().getWindowId());
            adParams.setEnv(ENV);
            adParams.setListener(new AdLoadListener(this));

            csxAd = new CsxAd(adParams);
        } catch (AdException e) {
            setAdState(AdState.ERROR);
            DebugLog.printStackTrace(TAG, e);
        }
    }

    /**
     * The deviceTypeName key is omitted only when getDeviceNames returns null, so an empty list is
     * still sent; applicationName is set only when KDDI_VIDEOPASS_PACKAGE is among the installed
     * packages, as a one-element list holding that package name.
     */
    private SAMParams buildAdParams() {
        SAMParams samParams = new SAMParams();

        // レコードに登録されているデバイス一覧
        List<String> deviceNames = getDeviceNames();
        if (deviceNames != null) {
            samParams.setFlexibleParamListValue(DEVICE_TYPE_NAME_KEY, deviceNames);
        }

        // インストールされているかだけ判定
        List<String> installedApps = PackageUtil.getInstalledPackages(contextRef.get());
        // Stops at the first match, so applicationName is set at most once.
        for (String packageName : installedApps) {
            if (KDDI_VIDEOPASS_PACKAGE.equals(packageName)) {
                List<String> appName = new ArrayList<>();
                appName.add(packageName);
                samParams.setFlexibleParamListValue(APPLICATION_NAME_KEY, appName);
                break;
            }
        }

        return samParams;
    }

    /**
     * Returns null when the context is gone or the provider returns null; otherwise it returns
     * type names for the records fetched with MAX_DEVICE_RECORDS as the limit, skipping null or
     * empty names, so three records with one unnamed give a two-element list.
     */
    private List<String> getDeviceNames() {
        if (contextRef.get() == null) {
            return null;
        }

        List<DeviceRecord> deviceRecords = DeviceRecordProvider.getRecords(contextRef.get(), MAX_DEVICE_RECORDS);
        if (deviceRecords == null) {
            return null;
        }

        List<String> deviceNames = new ArrayList<>();
        for (DeviceRecord deviceRecord : deviceRecords) {
            String deviceName = ActionLogUtil.getDeviceTypeName(deviceRecord);
            if (TextUtils.isEmpty(deviceName)) {
                continue;
            }
            deviceNames.add(deviceName);
        }

        return deviceNames;
    }

    public AdState getAdState() {
        return adState;
    }

    public CsxAdResponseParams getResponseParams() {
        return responseParams;
    }

    /**
     * Null-safe read of the ad's window id, used as the window id in both log calls.
     */
    public String getWindowId2() {
        return (service != null && service.getAd() != null) ? service.getAd().getWindowId() : null;
    }

    public void load() {
        loadAd(null, null);
    }

    public void loadAdForProvider(String providerId) {
        loadAd(providerId, null);
    }

    /**
     * Does nothing when the context is gone or csxAd was never built. State switches to LOADING
     * before the request, so the owner is notified first. A null or empty providerId or
     * displayPosition leaves that parameter unset.
     */
    private void loadAd(String providerId, String displayPosition) {
        DebugLog.info(TAG, "loadAd() providerId = " + providerId + ", displayPosition = " + displayPosition);

        if (contextRef.get() == null || csxAd == null) {
            return;
        }

        setAdState(AdState.LOADING);

        CsxAdLoadParams loadParams = new CsxAdLoadParams();
        loadParams.setAdIdTargeting(true);
        loadParams.putAdNetworkParams(buildAdParams());
        loadParams.setTimeout(LOAD_TIMEOUT_MS);

        if (!TextUtils.isEmpty(providerId)) {
            loadParams.setProviderId(providerId);
        }

        if (!TextUtils.isEmpty(displayPosition)) {
            loadParams.setDisplayPosition(displayPosition);
        }

        // The result arrives later through AdLoadListener.
        csxAd.loadAd(contextRef.get(), loadParams);
    }

    public void setAdIndex(int index) {
        this.adIndex = index;
    }

    /**
     * Every call notifies indexCallback, even when the state is unchanged, so indexCallback must
     * be non-null.
     */
    public void setAdState(AdState state) {
        DebugLog.info(TAG, "setAdState() : " + state.name());
        this.adState = state;
        indexCallback.onAdIndexChanged(adIndex);
    }

    /**
     * Fires the ad's impression beacon, then logs the same impression through ActionLogger with
     * the caller's placement and the CSX ad platform type id. Does nothing until a response has
     * been loaded.
     */
    public void sendImpression(ActionLogUtil.Placement placement, String serviceIdOfTab, String serviceIdOfCategory) {
        if (contextRef.get() == null || responseParams == null) {
            return;
        }

        responseParams.getBeaconSender().sendImpressionBeacon();

        DebugLog.info(TAG, "sendImpression:\n" +
                "    placement: TVSideViewActionLogger.Placement.TOPPICKS_FIRST_LAYER\n" +
                "    serviceIdOfTab: " + serviceIdOfTab + "\n" +
                "    serviceIdOfCategory: " + serviceIdOfCategory + "\n" +
                "    windowId: " + getWindowId2() + "\n" +
                "    platformId: " + null + "\n" +
                "    title: " + responseParams.getTitle() + "\n" +
                "    url: " + responseParams.getImageUrl() + "\n" +
                "    landingUrl: " + responseParams.getLandingUrl());

        ActionLogger.getInstance().sendImpression(placement, serviceIdOfTab,
                serviceIdOfCategory, getWindowId2(), ActionLogUtil.PlatformType.PLATFORM_TYPE_CSX_AD.getId(),
                null, responseParams.getTitle(), responseParams.getImageUrl(), responseParams.getLandingUrl());
    }

    /**
     * Same flow as sendImpression for a click, but the logged placement is always
     * TOPPICKS_FIRST_LAYER.
     */
    public void sendClick(String serviceIdOfTab, String serviceIdOfCategory) {
        if (contextRef.get() == null || responseParams == null) {
            return;
        }

        responseParams.getBeaconSender().sendClickBeacon();

        DebugLog.info(TAG, "sendClick:\n" +
                "    placement: TVSideViewActionLogger.Placement.TOPPICKS_FIRST_LAYER\n" +
                "    serviceIdOfTab: " + serviceIdOfTab + "\n" +
                "    serviceIdOfCategory: " + serviceIdOfCategory + "\n" +
                "    windowId: " + getWindowId2() + "\n" +
                "    platformId: " + null + "\n" +
                "    title: " + responseParams.getTitle() + "\n" +
                "    url: " + responseParams.getImageUrl() + "\n" +
                "    landingUrl: " + responseParams.getLandingUrl());

        ActionLogger.getInstance().sendClick(ActionLogUtil.Placement.TOPPICKS_FIRST_LAYER, serviceIdOfTab,
                serviceIdOfCategory, getWindowId2(), ActionLogUtil.PlatformType.PLATFORM_TYPE_CSX_AD.getId(),
                null, responseParams.getTitle(), responseParams.getImageUrl(), responseParams.getLandingUrl());
    }

}
