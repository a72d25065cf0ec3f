/*
 * Turns each action into one JSON log and hands it to an ActionLogDispatcher under the log group
 * that the configuration maps the action type id to. init must run first: it creates the
 * dispatcher, applies the configuration file stored on an earlier run if there is one, then starts
 * a download of a fresh one. When the download completes, the callback parses the file into an
 * ActionLogUtilConfig, builds the dispatcher's per-group settings with the chosen endpoint and
 * stores the file path for the next init. All mutable state is guarded by the instance lock, which
 * the download callback also takes.
 */
package com.draratro.csx.bda.actionlog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.internal.ActionLogContainer;
import com.draratro.csx.bda.actionlog.format.internal.ActionLogInfo;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilConfig;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.draratro.csx.bda.actionlog.internal.ActionLoggerBase;
import com.draratro.csx.bda.actionlog.internal.dispatcher.ActionLogDispatcher;
import com.draratro.csx.bda.actionlog.internal.dispatcher.ActionLogDispatcherConfig;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;
import com.draratro.csx.bda.actionlog.internal.util.JsonUtils;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;
import com.draratro.csx.quiver.dataloader.DataLoader;
import com.draratro.csx.quiver.dataloader.DataLoaderRequest;
import com.draratro.csx.quiver.dataloader.DataLoaderRequestCallback;
import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The {@link CSXActionLogger} the client hands out: it formats each action with the current
 * service info into one JSON log and passes it to the dispatcher under the log group its action
 * type belongs to.
 * <p>
 * Which action types go to which log group, where each group is sent and how is the logger's
 * configuration, a JSON file loaded through the DataLoader from the config base URL (group
 * {@code appId}, domain "actionlog", resource "config"). The last file loaded is used again at the
 * next start. Until a configuration is known, or when it is not active, actions are dropped.
 */
class JsonFormatActionLogger extends ActionLoggerBase {
    private static final String TAG = "JsonFormatActionLogger";

    /**
     * Passed with the config base URL in the DataLoaderRequest to name the file that is
     * downloaded.
     */
    static final String CONFIG_DOMAIN = "actionlog";
    static final String CONFIG_RESOURCE = "config";
    /**
     * Key of the endpoints map used when no country-specific endpoint applies.
     */
    private static final String DEFAULT_ENDPOINT = "default";

    private CSXActionLoggerConfig mConfig;
    private ActionLogDispatcher mDispatcher;
    private ActionLogUtilConfig mUtilConfig;
    /**
     * Held as a private copy: setServiceInfo and currentServiceInfo clone on the way in and out,
     * so a caller changing its own object does not change the logs formatted here.
     */
    private ActionLog.ServiceInfo mServiceInfo;
    private String mUid;
    private String mHardType;
    private boolean mInitialized;
    /**
     * Starts true so that nothing is sent before init reads the user's choice from the context.
     */
    private boolean mOptOut = true;

    JsonFormatActionLogger(@NonNull String appId, @NonNull ActionLogUtilContext actionLogUtilContext) {
        super(appId, actionLogUtilContext);
    }

    @Override
    public synchronized void init(@NonNull CSXActionLoggerConfig config) {
        CheckUtils.checkNotNullArgument(config, "config");
        mConfig = config;
        // The dispatcher must exist before applyConfigFile runs, because applyConfig calls
        // setConfig and setOptOut on it.
        mDispatcher = new ActionLogDispatcher(mActionLogUtilContext);
        mOptOut = mActionLogUtilContext.isOptOut();
        mInitialized = true;

        String cachedPath = mActionLogUtilContext.retrieveConfigPath(getAppId());
        // An empty or null path means no file was stored for this app id; a stored file that can
        // no longer be read is logged and skipped by applyConfigFile.
        if (!StringUtils.isEmpty(cachedPath)) {
            applyConfigFile(new File(cachedPath));
        }
        requestConfig();
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Kept in two places: mOptOut gates sendActionLog here and is passed to the dispatcher again
     * each time applyConfig replaces its configuration.
     */
    public synchronized void setOptOut(boolean isOptOut) {
        mOptOut = isOptOut;
        if (mDispatcher != null) {
            mDispatcher.setOptOut(isOptOut);
        }
    }

    /**
     * Pending logs are handed to dispatch before the logger is marked uninitialized; a download
     * that finishes afterwards is ignored by the callback's mInitialized check.
     */
    public synchronized void terminate() {
        if (mDispatcher != null) {
            mDispatcher.dispatch();
        }
        mInitialized = false;
    }

    /**
     * Deletes the logs not yet sent and the loaded configuration.
     */
    public synchronized boolean clear() {
        // With no dispatcher there are no stored logs, which counts as success; clearing
        // mUtilConfig makes sendActionLog drop actions until a configuration is applied again.
        boolean deleted = mDispatcher == null || mDispatcher.deleteActionLog();
        mUtilConfig = null;
        return deleted;
    }

    public String getClientId() {
        // Null until the context reports that it has started, so logs formatted before then have
        // no clientId field, since JSONObject.put removes a key whose value is null.
        return mActionLogUtilContext.isStarted() ? mActionLogUtilContext.getClientId() : null;
    }

    @Override
    public synchronized ActionLog.ServiceInfo currentServiceInfo() {
        return mServiceInfo == null ? null : mServiceInfo.cloneObject();
    }

    @Override
    public synchronized void setServiceInfo(ActionLog.ServiceInfo serviceInfo) {
        mServiceInfo = serviceInfo == null ? null : serviceInfo.cloneObject();
    }

    @Override
    public synchronized void setUid(String uid) {
        mUid = uid;
    }

    @Override
    public synchronized void setHardType(String hardType) {
        mHardType = hardType;
    }

    @Override
    public synchronized void sendActionLog(ActionLog.Action action, ActionLog.Contents contents) {
        if (!mInitialized || action == null) {
            ActionLogUtilLogger.getLogger().w(TAG, "Logger not initialized or no action; log dropped");
            return;
        }
        if (mOptOut || mUtilConfig == null || !mUtilConfig.isActive()) {
            ActionLogUtilLogger.getLogger().v(TAG, "Opted out or no active configuration; log dropped");
            return;
        }
        // The configuration keys action types by their decimal text, so an action type id of 42 is
        // looked up as "42".
        String logGroupId = mUtilConfig.getActionTypeToLogGroup().get(String.valueOf(action.getActionTypeId()));
        if (logGroupId == null) {
            ActionLogUtilLogger.getLogger().w(TAG, "No log group for action type " + action.getActionTypeId());
            return;
        }
        try {
            mDispatcher.send(format(action, contents), logGroupId);
        } catch (JSONException e) {
            ActionLogUtilLogger.getLogger().w(TAG, "Failed to format ActionLog", e);
        }
    }

    /**
     * The log: the container of service info, action and contents, with the sender's identity.
     */
    @NonNull
    String format(@NonNull ActionLog.Action action, @Nullable ActionLog.Contents contents) throws JSONException {
        // Each content info is wrapped in a Content, which copies its values and carries over its
        // validation errors.
        List<ActionLog.Content> contentList = new ArrayList<>();
        if (contents != null) {
            for (ActionLog.ContentInfo<?> info : contents) {
                contentList.add(new ActionLog.Content(info));
            }
        }
        ActionLogContainer container = new ActionLogContainer(mServiceInfo, action, contentList);
        ActionLogInfo info = ActionLogInfo.createActionLogInfo(container, mServiceInfo, action, contentList);
        // Format errors are only logged; the log is still built and sent.
        if (info.isFormatError()) {
            ActionLogUtilLogger.getLogger().w(TAG, "ActionLog has format errors: " + info.getFormatErrorInfo());
        }
        // The sender fields are put after the container's fields, so a container key of the same
        // name is overwritten, and a null value such as an unset uid leaves the key out.
        JSONObject log = new JSONObject(info.getActionLog());
        log.put("appId", getAppId());
        log.put("appName", mConfig.getAppName());
        log.put("appVersion", mConfig.getAppVersion());
        log.put("serviceId", mConfig.getServiceId());
        log.put("versionOfService", mConfig.getVersionOfService());
        log.put("clientId", getClientId());
        log.put("uid", mUid);
        log.put("hardType", mHardType);
        // The time of formatting in milliseconds since the epoch, not a time carried by the
        // action.
        log.put("timestamp", System.currentTimeMillis());
        return log.toString();
    }

    private void requestConfig() {
        // Both URLs are needed, because the request is built from the base URL and the certificate
        // URL together.
        if (StringUtils.isEmpty(mConfig.getConfigBaseUrl()) || StringUtils.isEmpty(mConfig.getConfigCertificateUrl())) {
            ActionLogUtilLogger.getLogger().w(TAG, "No config URL set; the configuration is not loaded");
            return;
        }
        try {
            DataLoader loader = mActionLogUtilContext.getLoader(getAppId());
            // Points this app id's loader at the BASE_CONFIG_PATH directory under the app's files
            // directory before the request is made, so the download is written there.
            loader.setConfig(loader.currentConfig()
                    .setAppId(getAppId())
                    .setDownloadDirPath(new File(mActionLogUtilContext.getApplicationContext().getFilesDir(),
                            ActionLogUtilContext.BASE_CONFIG_PATH).getAbsolutePath()));
            DataLoaderRequest request = new DataLoaderRequest(new URL(mConfig.getConfigBaseUrl()), CONFIG_DOMAIN, CONFIG_RESOURCE,
                    new URL(mConfig.getConfigCertificateUrl()));
            loader.download(request, new DataLoaderRequestCallback() {
                @Override
                public void onProgress(@NonNull DataLoaderRequest request, long writeBytes, long totalBytes) {
                }

                @Override
                public void onComplete(@NonNull DataLoaderRequest request, @Nullable DataLoaderException exception,
                                       @Nullable DataLoaderResult result) {
                    // Any failure keeps the current configuration, and the stored path still names
                    // the last file that parsed.
                    if (exception != null || result == null || result.getDownloadedFile() == null) {
                        ActionLogUtilLogger.getLogger().w(TAG, "Failed to load the configuration", exception);
                        return;
                    }
                    File file = result.getDownloadedFile();
                    // Takes the logger's lock because the callback can arrive while the
                    // synchronized methods run; a terminated logger ignores the file, and the path
                    // is stored only when the file parsed.
                    synchronized (JsonFormatActionLogger.this) {
                        if (mInitialized && applyConfigFile(file)) {
                            mActionLogUtilContext.storeConfigPath(getAppId(), file.getAbsolutePath());
                        }
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            // A malformed URL raises MalformedURLException, an IOException, and is caught here
            // with the loader's errors, so init still completes.
            ActionLogUtilLogger.getLogger().w(TAG, "Failed to request the configuration", e);
        }
    }

    private boolean applyConfigFile(@NonNull File file) {
        try {
            // applyConfig runs only after the whole UTF-8 file has parsed, so a broken file leaves
            // the previous configuration in place.
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            applyConfig(parseConfig(new JSONObject(text)));
            return true;
        } catch (IOException | JSONException e) {
            ActionLogUtilLogger.getLogger().w(TAG, "Unreadable configuration " + file, e);
            return false;
        }
    }

    @NonNull
    static Map<String, String> parseMap(@Nullable JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            // Every value is read with getString, which turns a number into its text, so 5 becomes
            // "5"; a missing object gives an empty map.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        }
        return map;
    }

    @NonNull
    static ActionLogUtilConfig.DispatchSetting parseDispatchSetting(@Nullable JSONObject json) {
        ActionLogUtilConfig.DispatchSetting setting = new ActionLogUtilConfig.DispatchSetting();
        if (json != null) {
            // Each missing key falls back to its ActionLogUtilConfig default; with no object at
            // all the setting stays as the DispatchSetting constructor made it.
            setting.setPath(JsonUtils.getString("path", json, null))
                    .setTriggerCount(JsonUtils.getInteger("triggerCount", json, ActionLogUtilConfig.DEFAULT_TRIGGER_COUNT))
                    .setDelayMaxSec(JsonUtils.getInteger("delayMaxSec", json, ActionLogUtilConfig.DEFAULT_DELAY_MAX))
                    .setPayloadCountMax(JsonUtils.getInteger("payloadCountMax", json, ActionLogUtilConfig.DEFAULT_PAYLOAD_COUNT))
                    .setPayloadLengthMax(JsonUtils.getLong("payloadLengthMax", json, (long) ActionLogUtilConfig.DEFAULT_PAYLOAD_LENGTH))
                    .setLocalQueueSizeMax(JsonUtils.getLong("localQueueSizeMax", json, (long) ActionLogUtilConfig.DEFAULT_LOCAL_QUEUE_SIZE_MAX))
                    .setTimeoutSec(JsonUtils.getInteger("timeoutSec", json, ActionLogUtilConfig.DEFAULT_TIME_OUT));
        }
        return setting;
    }

    /**
     * Reads the configuration file: active, endpoints (name to URL), countryToEndpoint (country
     * code to endpoint name), actionTypeToLogGroup (action type id to log group id), logGroups (id
     * and dispatchSetting) and formatErrorReportSetting.
     */
    @NonNull
    static ActionLogUtilConfig parseConfig(@NonNull JSONObject json) throws JSONException {
        List<ActionLogUtilConfig.LogGroup> groups = new ArrayList<>();
        // logGroups may be missing, but every entry must be an object with a logGroupId, or the
        // whole parse fails with JSONException.
        JSONArray groupArray = json.optJSONArray("logGroups");
        if (groupArray != null) {
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject group = groupArray.getJSONObject(i);
                groups.add(new ActionLogUtilConfig.LogGroup()
                        .setLogGroupId(group.getString("logGroupId"))
                        .setDispatchSetting(parseDispatchSetting(group.optJSONObject("dispatchSetting"))));
            }
        }
        // active defaults to false, so a file without it turns logging off.
        return new ActionLogUtilConfig()
                .setActive(JsonUtils.getBoolean("active", json, false))
                .setEndpoints(parseMap(json.optJSONObject("endpoints")))
                .setCountryToEndpoint(parseMap(json.optJSONObject("countryToEndpoint")))
                .setActionTypeToLogGroup(parseMap(json.optJSONObject("actionTypeToLogGroup")))
                .setLogGroupInfo(new ActionLogUtilConfig.LogGroupInfo().setLogGroupList(groups))
                .setFormatErrorReportSetting(parseDispatchSetting(json.optJSONObject("formatErrorReportSetting")));
    }

    /**
     * The endpoint of the country set for endpoints (when auto change is on), else the default.
     */
    @Nullable
    private String endpoint(@NonNull ActionLogUtilConfig config) {
        // With auto change off, no country code, or a country missing from countryToEndpoint, the
        // "default" endpoint is used; with country "JP" mapped to "asia" the result is the "asia"
        // entry of endpoints, and it is null when that entry is missing.
        String name = null;
        String country = mActionLogUtilContext.getCountryCode();
        if (mActionLogUtilContext.isAutoEndpointChange() && country != null) {
            name = config.getCountryToEndpoint().get(country);
        }
        return config.getEndpoints().get(name != null ? name : DEFAULT_ENDPOINT);
    }

    private void applyConfig(@NonNull ActionLogUtilConfig config) {
        // The new configuration replaces the old one as a whole; groups that are not in the new
        // file get no dispatch settings.
        mUtilConfig = config;
        String endpoint = endpoint(config);
        List<ActionLogDispatcherConfig.DispatchGroup> dispatchGroups = new ArrayList<>();
        for (ActionLogUtilConfig.LogGroup group : config.getLogGroupInfo().getLogGroupList()) {
            ActionLogUtilConfig.DispatchSetting setting = group.getDispatchSetting();
            // A group's endpoint is the chosen endpoint followed by its path, so endpoint "E" with
            // path "/p" gives "E/p"; with no chosen endpoint every group's endpoint is null.
            dispatchGroups.add(new ActionLogDispatcherConfig.DispatchGroup()
                    .setLogGroupId(group.getLogGroupId())
                    .setEndpoint(endpoint == null ? null : endpoint + (setting.getPath() != null ? setting.getPath() : ""))
                    .setTriggerCount(setting.getTriggerCount())
                    .setDelayMaxSec(setting.getDelayMaxSec())
                    .setPayloadCountMax(setting.getPayloadCountMax())
                    .setPayloadSizeMax(setting.getPayloadLengthMax())
                    .setLocalQueueSizeMax(setting.getLocalQueueSizeMax())
                    .setTimeoutSec(setting.getTimeoutSec()));
        }
        mDispatcher.setConfig(new ActionLogDispatcherConfig()
                .setAppId(getAppId())
                .setAppName(mConfig.getAppName())
                .setAppVersion(mConfig.getAppVersion())
                .setAuthenticator(mConfig.getAuthenticator())
                .setDispatchSettings(dispatchGroups));
        // Passed again because the dispatcher's configuration was just replaced, so the current
        // opt-out state carries over.
        mDispatcher.setOptOut(mOptOut);
    }
}
