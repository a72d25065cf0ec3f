/*
 * Talks to a DIAL Extended device over HTTP. It fetches the device description, probes the status
 * of a fixed set of known apps, reads the extended device fields and downloads and parses the
 * device's app list. The parsed apps and the probed apps are merged and saved in the AppDatabase
 * under the device ID, and getAppList reads back from that store rather than from memory. Loading
 * runs on a ListTask thread (description, then app list) and refreshing on a RefreshTask thread
 * (app list only), with results posted back to the listener.
 */
package com.draratro.tvsideview.common.dial;

import android.text.TextUtils;

import com.draratro.tvsideview.common.util.XMLTagItem;
import com.draratro.tvsideview.common.util.XmlTagParser;
import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * DIAL Extended client.
 */
public class DialExClient extends DialQueueClient implements AppListSource {
    public static final String TAG = "DialExClient";

    /**
     * Returned by both async methods, which report their real outcome only through the listener.
     */
    public static final int RESULT_NONE = -1;
    /**
     * Timeout passed to the app list GET: 20000 ms, that is 20 seconds.
     */
    public static final int TIMEOUT_MS = 20000;

    /**
     * Known DIAL applications.
     */
    public enum DialAppName {
        /**
         * buildAppList probes each of these, using the constant's name as both the app ID and the
         * display name.
         */
        YouTube, Netflix;

        /**
         * Returns all enum values for this enumeration type.
         *
         * @return array of all DialAppName constants
         */
        public static DialAppName[] allValues() {
            return new DialAppName[] {YouTube, Netflix};
        }
    }

    public interface DescriptionListener {
        /**
         * Called from fetch only when the description carried an apps list URL.
         */
        void onDescriptionLoaded(final DialExClient device);
    }

    /**
     * Holds the merged app list for each device; getAppList reads from here.
     */
    public final AppDatabase appListStore;

    public final DescriptionListener descriptionListener;
    /**
     * Set by parseDeviceInfo. It stays null when the description has no DIAL extended info, and
     * then refreshAppListAsync fails at once.
     */
    public String appsListUrl;
    public String deviceType;
    public String deviceId2;

    /**
     * Apps found by status probing; every access is synchronized on this list itself.
     */
    public final List<AppInfo> appList = new ArrayList<AppInfo>();

    /**
     * Creates a new DIAL extended device.
     *
     * @param appListStore       retrieved application list storage
     * @param id                 the device UUID
     * @param name               the device name
     * @param urlDescription     the location of the UPnP device description document (url)
     * @param descriptionListener loaded descriptionListener observer
     */
    public DialExClient(AppDatabase appListStore, String id, String name, String urlDescription, DescriptionListener descriptionListener) {
        super(id, name, urlDescription);

        this.appListStore = appListStore;
        this.descriptionListener = descriptionListener;
    }

    /**
     * Requests Application List DIAL extended information document.
     *
     * @param client to fetch its applications list
     * @throws HttpException in case of network I/O failure
     */
    public static void requestAppList(final DialExClient client) throws HttpException {
        // Blocks on network I/O; ListTask and RefreshTask call it from their own threads.
        client.fetchAppList();
    }

    public final AppStatus parseAppStatus(final String xml) {
        final AppStatus status = new AppStatus();

        XMLTagItem tag = XmlTagParser.parseXmlString(xml);
        // A root other than service gives null, which callers handle the same way as a failed
        // request.
        if (!"service".equals(tag.getName())) {
            return null;
        }
        status.setName(tag.getChild("name").getText());
        // Boolean.valueOf is true only for "true" in any letter case, so a missing attribute or
        // any other text gives false.
        status.setAllowStop(Boolean.valueOf(tag.getChild("options").getAttribute("allowStop", "false")));
        final String stateStr = tag.getChild("state").getText();
        try {
            // The state text must match an enum name exactly. For example, "running" gives
            // State.running, while an unknown value leaves the state null and the status is still
            // returned.
            status.setState(AppStatus.State.valueOf(stateStr));
        } catch (IllegalArgumentException e) { /* unknown states are ignored */ }
        return status;
    }

    /**
     * Fetches application list synchronously.
     *
     * @throws HttpException in case of network I/O failure
     */
    public final void fetchAppList() throws HttpException {
        final HttpClient http = new HttpClient();
        final String cookie = getCookie();
        // The Cookie header is sent only when the client has a cookie.
        if (cookie != null) {
            http.addRequestField("Cookie", cookie);
        }
        final String xml = http.httpGet(appsListUrl, TIMEOUT_MS);
        // parseAppList ignores a document whose root is not service, so in that case the stored
        // list stays unchanged.
        parseAppList(XmlTagParser.parseXmlString(xml));
    }

    public List<AppInfo> getAppList() {
        // Returns what parseAppList last stored for this device ID, not the in-memory probed list.
        return appListStore.getByUuid(getDeviceId());
    }

    public AppStatus queryAppStatus(final AppInfo app) {
        final String baseUrl = getApplicationUrl();
        // No request is made without an app or a base URL; null here means the status is unknown.
        if (app == null || TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        DialAppInfo appInfo = new DialAppInfo();
        // The status URL is the base URL with the app ID appended as is, for example the base
        // followed by YouTube.
        appInfo.setUrl(baseUrl + app.getId());
        appInfo.setEnabled(true);
        try {
            return parseAppStatus(sendRequest(appInfo));
        } catch (HttpException e) {
            app.getName();
        }
        return null;
    }

    public String getDeviceId2() {
        return deviceId2;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public final void buildAppList() {
        synchronized (appList) {
            // Cleared first so a rebuild keeps no apps from an earlier probe; the lock is not held
            // during the network queries below.
            appList.clear();
        }
        for (final DialAppName knownApp : DialAppName.values()) {
            final AppInfo appInfo = new AppInfo();
            appInfo.setId(knownApp.toString());
            appInfo.setName(knownApp.toString());
            appInfo.setDeviceUuid(getDeviceId());
            // Probed apps are marked hidden and offer only the start action.
            appInfo.setHidden(true);
            final List<ActionType> actions = new ArrayList<ActionType>();
            actions.add(ActionType.start);
            appInfo.setActions(actions);
            final AppStatus appStatus = queryAppStatus(appInfo);
            // Only apps that returned a parsable status are kept. Each probe costs one blocking
            // HTTP request.
            if (appStatus != null) {
                appStatus.getName();
                Objects.toString(appStatus.getState());
                synchronized (appList) {
                    appList.add(appInfo);
                }
            }
        }
    }

    public final void parseDeviceInfo(final XMLTagItem tag) {
        if (!"root".equals(tag.getName())) {
            return;
        }
        final XMLTagItem dialInfoTag = tag.getChild("device").getChild("X_DIALEX_DeviceInfo");
        // Without the extended info element, the three fields keep their previous values, so
        // appsListUrl stays null on a first fetch.
        if (dialInfoTag == XMLTagItem.EMPTY) {
            return;
        }
        appsListUrl = dialInfoTag.getChild("X_DIALEX_AppsListURL").getText();
        deviceId2 = dialInfoTag.getChild("X_DIALEX_DeviceID").getText();
        deviceType = dialInfoTag.getChild("X_DIALEX_DeviceType").getText();
    }

    @Override
    public int loadAppListAsync(final AppListListener listener) {
        // Returns at once; the description fetch and the list download happen on the new thread.
        new ListTask(this, listener).start();
        return RESULT_NONE;
    }

    @Override
    public int refreshAppListAsync(final AppListListener listener) {
        if (appsListUrl == null) {
            // Without a known apps list URL, the listener is called on the caller's thread with a
            // null list.
            listener.onAppList(null, ResultCode.Error);
            return RESULT_NONE;
        }
        new RefreshTask(this, listener).start();
        return RESULT_NONE;
    }

    @Override
    public void fetch(final String descriptionUrl) throws HttpException {
        final String xml = fetchApplicationUrl(descriptionUrl);
        // Status probing runs before the description is parsed for the extended fields, so probed
        // apps are collected even when the device turns out to have no apps list URL.
        buildAppList();
        parseDeviceInfo(XmlTagParser.parseXmlString(xml));

        // Without an apps list URL, the description listener is not notified.
        if (appsListUrl == null) {
            return;
        }

        if (descriptionListener != null) {
            descriptionListener.onDescriptionLoaded(this);
        }
    }

    @Override
    public void stop() {
        // The superclass is stopped first, and then the probed apps are dropped so that a later
        // fetch rebuilds them.
        super.stop();

        synchronized (appList) {
            appList.clear();
        }
    }

    public final void parseAppList(final XMLTagItem tag) {
        if (!"service".equals(tag.getName())) {
            return;
        }
        // This local list shadows the field of the same name; only the final merge touches the
        // field.
        final List<AppInfo> appList = new ArrayList<AppInfo>();
        final List<String> idList = new ArrayList<String>();
        for (final XMLTagItem tagApp : tag.getChildren("app")) {
            final AppInfo appInfo = new AppInfo();
            // hidden defaults to false when the attribute is missing.
            appInfo.setHidden(Boolean.valueOf(tagApp.getAttribute("hidden", "false")));
            appInfo.setId(tagApp.getChild("id").getText());
            appInfo.setName(tagApp.getChild("name").getText());
            appInfo.setIconUrl(tagApp.getChild("icon_url").getText());
            appInfo.setDeviceUuid(getDeviceId());
            final List<ActionType> actions = new ArrayList<ActionType>();
            for (final XMLTagItem tagAction : tagApp.getChild("supportAction").getChildren("action")) {
                final String actionStr = tagAction.getText();
                ActionType action;
                try {
                    // The action text must match an ActionType name exactly. For example, "play"
                    // is kept and "pause" is skipped.
                    action = ActionType.valueOf(actionStr);
                } catch (IllegalArgumentException e) {
                    continue; // not supported action just skip it and take next one from list
                }
                actions.add(action);
            }
            // IDs are compared only within this document; when two app entries share an ID, the
            // first one wins.
            if (idList.contains(appInfo.getId())) {
                // app already exists, skip it
                appInfo.getId();
                appInfo.getName();
                continue;
            }
            idList.add(appInfo.getId());
            appInfo.setActions(actions);
            appList.add(appInfo);
        }
        appList.size();

        synchronized (this.appList) {
            // Probed apps are placed after the parsed ones and are not checked against idList.
            appList.addAll(this.appList);	// append the apps found by status queries
        }
        appListStore.replaceApps(getDeviceId(), appList); // store merged app list for this device
    }
}
