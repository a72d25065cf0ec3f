/*
 * Decides whether a user action may be logged, adds the advertising id and recent device
 * categories to the shared logger's service info, then passes the action to a sink built by
 * ActionLogFactory. logAction checks the preference gate and switches the client's opt-in state.
 * It then calls fetchAdId, whose listener runs updateDeviceTypeNames and then the sink's
 * initialize on the logger. The logger must be set through setActionLogger first. Each
 * service-info change reads the logger's current info, edits it and writes it back, and is skipped
 * when no logger is set.
 */
package com.draratro.tvsideview.common.activitylog;

import android.content.Context;

import com.draratro.csx.bda.actionlog.CSXActionLogClient;
import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.tvs.serviceinfo.TVSServiceInfo;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.adid.AdIdCallback;
import com.draratro.tvsideview.common.util.adid.AdIdGetter;

import java.util.ArrayList;
import java.util.List;

import app.devices.DeviceRecordUtils;

public class ActionLogManager2 {

    public final Context context;

    public ActionLogManager2(final Context context) {
        this.context = context;
    }

    public interface OnCompleteListener {
        public abstract void onComplete();
    }

    public static final String TAG = "a";

    /**
     * Shared logger whose service info is edited in place; it is null until setActionLogger is
     * called.
     */
    public CSXActionLogger actionLogger;

    public void logAction(final ActionLogFactory.ActionLogAPI api, final Object... args) {
        // Outside Japan, or with the preference off, the client is opted out (only once a logger
        // exists) and nothing is sent.
        if (!isAdIdOptedIn()) {
            if (actionLogger != null) {
                CSXActionLogClient.getInstance().optOut();
            }
            return;
        }

        CSXActionLogClient.getInstance().optIn();

        api.name();

        // Sending waits for the advertising-id lookup, so the entry carries the id and device list
        // as they stand when the lookup finishes, not when logAction was called.
        fetchAdId(context, new OnCompleteListener() {
            @Override
            public void onComplete() {
                updateDeviceTypeNames();
                ActionLogFactory.create(api, args).initialize(actionLogger);
            }
        });
    }

    /**
     * Removes the advertising id and marks the user as not opted in on the logger's service info;
     * does nothing without a logger.
     */
    public final void clearAdId() {
        if (actionLogger == null) {
            return;
        }
        TVSServiceInfo serviceInfo = (TVSServiceInfo) actionLogger.currentServiceInfo();

        serviceInfo.setAdId(null);
        serviceInfo.setIsAdIdOptIn(false);

        actionLogger.setServiceInfo(serviceInfo);
    }

    public final boolean isAdIdOptedIn() {
        final AppPreferences preferences = ((TvSideViewApplication) context.getApplicationContext()).getPreferences();

        // Outside Japan this is false whatever the stored preference says.
        return CountryChecks.isJapan() ? preferences.isActionLogEnabled() : false;
    }

    public void setActionLogger(final CSXActionLogger actionLogger) {
        this.actionLogger = actionLogger;
    }

    /**
     * Looks up the advertising id asynchronously and calls listener after updating the service
     * info; outside Japan it clears the id and calls listener at once. listener may be null.
     */
    public final void fetchAdId(final Context context, final OnCompleteListener listener) {
        if (!CountryChecks.isJapan()) {
            clearAdId();
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        AdIdGetter.getAdvertisingId(context, new AdIdCallback() {

            @Override
            public void onSuccess(final String adId) {
                if (actionLogger == null) {
                    return;
                }

                // On success the id goes both into the service info and into the application's
                // ad-id store.
                TVSServiceInfo serviceInfo = (TVSServiceInfo) actionLogger.currentServiceInfo();

                serviceInfo.setAdId(adId);
                serviceInfo.setIsAdIdOptIn(true);
                ((TvSideViewApplication) context.getApplicationContext()).getAdIdStore().saveAdId(adId);

                actionLogger.setServiceInfo(serviceInfo);

                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(final AdIdGetter.AdIdGetterErrorStatus status) {
                // A failed lookup clears any earlier id, and still calls listener so the pending
                // log goes ahead without an id.
                clearAdId();

                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    public final void updateDeviceTypeNames() {
        if (context == null) {
            return;
        }

        // Passes 30 to DeviceRecordUtils.getRecentRecords and maps each returned record to its
        // category name.
        List<DeviceRecord> deviceRecords = DeviceRecordUtils.getRecentRecords(context, 30);

        List<String> deviceTypeNameList = null;
        // With null or no records the list stays null, and that null is written over any list set
        // earlier.
        if (deviceRecords != null && !deviceRecords.isEmpty()) {
            deviceTypeNameList = new ArrayList<>();
            for (DeviceRecord deviceRecord : deviceRecords) {
                deviceTypeNameList.add(DeviceCategory.getDeviceCategoryName(deviceRecord));
            }
        }

        if (actionLogger == null) {
            return;
        }

        TVSServiceInfo serviceInfo = (TVSServiceInfo) actionLogger.currentServiceInfo();

        serviceInfo.setDeviceTypeNameList(deviceTypeNameList);

        actionLogger.setServiceInfo(serviceInfo);

    }

}
