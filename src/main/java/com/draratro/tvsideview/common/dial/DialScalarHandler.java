/*
 * Serves the app list and launches through a device's ScalarClient application service. Loading
 * and refreshing run the same query. On success the items become AppInfo entries for this device,
 * replace that device's rows in AppDatabase, and then reach the listener with Ok. On failure the
 * listener gets a null list and a code mapped from the HTTP status. Launch sends a content link
 * and reports the device's uuid with its result.
 */
package com.draratro.tvsideview.common.dial;

import android.content.Context;

import callback.ApplicationListCallback;
import listener.ClientListener;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import model.MenuItem2;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class DialScalarHandler implements AppClient {
    public static final int NO_REQUEST_ID = -1;
    public final ScalarClient scalarClient;
    public final Context context;
    public final DeviceRecord deviceRecord;

    public DialScalarHandler(ScalarClient scalarClient, Context context, DeviceRecord deviceRecord) {
        this.scalarClient = scalarClient;
        this.context = context;
        this.deviceRecord = deviceRecord;
    }

    @Override
    public int loadAppListAsync(final AppListSource.AppListListener listener) {
        scalarClient.getApplicationService().queryEventStatus(new ApplicationListCallback() {
            @Override
            public void onDevicesLoaded(MenuItem2[] items) {
                List<AppInfo> appList = toDeviceRecords(items);
                // The database is replaced before the listener runs, so a listener that reads
                // AppDatabase already sees the new list.
                deliverResults(appList);
                listener.onAppList(appList, ResultCode.Ok);
            }

            @Override
            public void handleStatus(int statusCode, String errorMessage) {
                listener.onAppList(null, toResultCode(statusCode));
            }
        });
        // No request id is tracked, so every call returns NO_REQUEST_ID.
        return NO_REQUEST_ID;
    }

    @Override
    public int refreshAppListAsync(final AppListSource.AppListListener listener) {
        scalarClient.getApplicationService().queryEventStatus(new ApplicationListCallback() {
            @Override
            public void onDevicesLoaded(MenuItem2[] items) {
                List<AppInfo> appList = toDeviceRecords(items);
                deliverResults(appList);
                listener.onAppList(appList, ResultCode.Ok);
            }

            @Override
            public void handleStatus(int statusCode, String errorMessage) {
                listener.onAppList(null, toResultCode(statusCode));
            }
        });
        return NO_REQUEST_ID;
    }

    @Override
    public int launch(String appId, String extra, final AppLauncher.ResultListener listener) {
        scalarClient.getApplicationService().sendContentLink(appId, extra, new ClientListener() {
            @Override
            public void onSuccess() {
                // Success and failure both identify the device by its record's uuid.
                listener.onResult(ResultCode.Ok, deviceRecord.getUuid());
            }

            @Override
            public void handleStatus(int statusCode, String statusDescription) {
                listener.onResult(toResultCode(statusCode), deviceRecord.getUuid());
            }
        });
        return NO_REQUEST_ID;
    }

    /**
     * Maps title to name, icon to icon URL and uri to id; the hidden flag and actions are not set
     * here.
     */
    public final List<AppInfo> toDeviceRecords(MenuItem2[] menuItems) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (MenuItem2 menuItem : menuItems) {
            AppInfo appInfo = new AppInfo();
            appInfo.setDeviceUuid(deviceRecord.getUuid());
            appInfo.setName(menuItem.title);
            appInfo.setIconUrl(menuItem.icon);
            appInfo.setId(menuItem.uri);
            apps.add(appInfo);
        }
        return apps;
    }

    /**
     * Maps 401, 403, 404 and 503; any other status, e.g. 500, becomes Error.
     */
    public final ResultCode toResultCode(int statusCode) {
        switch (statusCode) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return ResultCode.Unauthorized;
            case HttpURLConnection.HTTP_FORBIDDEN:
                return ResultCode.Forbidden;
            case HttpURLConnection.HTTP_NOT_FOUND:
                return ResultCode.NotFound;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return ResultCode.ServiceUnavailable;
            default:
                return ResultCode.Error;
        }
    }

    /**
     * Replaces every stored app of this device, so apps missing from the new list are deleted.
     */
    public final void deliverResults(List<AppInfo> deviceRecords) {
        TvSideViewApplication tvSideViewApplication = (TvSideViewApplication)context.getApplicationContext();
        AppDatabase appDatabase = tvSideViewApplication.getDialManager();
        appDatabase.replaceApps(deviceRecord.getUuid(), deviceRecords);
    }
}
