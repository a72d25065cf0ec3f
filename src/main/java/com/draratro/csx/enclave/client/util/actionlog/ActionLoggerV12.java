package com.draratro.csx.enclave.client.util.actionlog;

import android.os.Build;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.LocationType;
import com.draratro.csx.bda.format.actionlog.NetworkType;
import com.draratro.csx.bda.format.actionlog.UidType;
import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidateException;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidator;
import com.draratro.csx.enclave.client.IClientApi;
import com.draratro.csx.enclave.client.IEnclaveWrapper;
import com.draratro.csx.enclave.client.account.information.IAccountInformation;
import com.draratro.csx.enclave.client.actionlog2.IActionLog2;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload ActionLog V1.2.
 */
public abstract class ActionLoggerV12 {
    /** Tag of this class */
    private static final String TAG = ActionLoggerV12.class.getSimpleName();

    /** Unknown language code */
    protected static final String UNKNOWN_LANGUAGECODE = "zxx";
    /** Max log size */
    protected static final Integer MAX_LOG_SIZE = 40 * 1024;
    /** Key of application ID */
    protected static final String KEY_APPID = "app_id";
    /** Key of GUID */
    protected static final String KEY_GUID = "ngid";
    /** Name of OS */
    protected static final String OS_NAME = "Android";

    /**
     * Type of callMethod.
     */
    public enum Method {
        /** Enable auto upload */
        ENABLE_UPLOAD,
        /** Disable auto upload */
        DISABLE_UPLOAD,
        /** Manually upload */
        UPLOAD,
    }

    /** API Wrapper */
    private IEnclaveWrapper wrapper = null;

    /** If true, upload user ID assigned by Enclave. */
    private boolean userIdUploadFlag = true;

    /**
     * Initialize this class.
     * 
     * @param wrapper
     *            enclaveWrapper
     * @return Error code
     */
    public synchronized int init(IEnclaveWrapper wrapper) {
        // Stores the wrapper without checking it; a null wrapper is accepted, and every later API
        // lookup then makes its caller return the lookup error code.
        this.wrapper = wrapper;
        return 0;
    }

    /**
     * Add log.
     * 
     * @param log
     *            ActionLog V1.2
     * @return Error code
     */
    protected int addActionLog(ActionLogV12<?, ?, ?> log) {
        int errCode = 0;

        // Get application property.
        JSONObject[] property = new JSONObject[1];
        // The one-element array is an out-parameter that getApplicationProperty fills in
        // property[0]. On a non-zero result, property[0] must not be used.
        errCode = getApplicationProperty(property);
        if (errCode != 0) {
            return errCode;
        }

        // Add log.
        return addActionLog(log, property);
    }

    /**
     * Get application property.
     * 
     * @param property
     *            Application property
     * @return Error code
     */
    protected synchronized int getApplicationProperty(JSONObject[] property) {
        int errCode = 0;

        // A missing account API and a null property below return the same code, so the code alone
        // cannot tell them apart.
        IAccountInformation api = getEnclaveApi(IAccountInformation.class);
        if (api == null) {
            Log.e(TAG, "getApi error (IAccountInformation)");
            return 201392391;
        }

        // A non-zero code from the API is passed through unchanged, and property[0] is then not
        // checked.
        errCode = api.getApplicationProperty(property);
        if (errCode != 0) {
            Log.e(TAG, "getApplicationProperty error");
        } else if (property[0] == null) {
            // Success with an empty slot still counts as failure. This lets setUserId read
            // property[0] on this path without a null check.
            Log.e(TAG, "Application property error");
            errCode = 201392391;
        }

        return errCode;
    }

    /**
     * Add log.
     * 
     * @param log
     *            ActionLog V1.2
     * @param property
     *            Application property
     * @return Error code
     */
    protected int addActionLog(ActionLogV12<?, ?, ?> log, JSONObject[] property) {
        int errCode = 0;

        // Validation runs before setCommon. It therefore sees only the caller-supplied service
        // info, action and contents; the common fields stamped afterwards are not validated.
        errCode = checkLog(log);
        if (errCode != 0) {
            return errCode;
        }

        // setCommon changes the caller's log: every call assigns a fresh random logId and
        // timestamp. It can fail after most fields are already overwritten. Through this overload
        // the caller must supply a non-null property[0] whenever user ID upload is enabled.
        errCode = setCommon(log, property);
        if (errCode != 0) {
            return errCode;
        }

        // Encoding comes after setCommon so the JSON carries the common fields.
        String jsonLog = ActionLogEncoder.encode(log);
        if (jsonLog == null) {
            Log.e(TAG, "encode error");
            return 201392393;
        }

        // The limit is on UTF-8 bytes of the encoded JSON, not characters: 40 * 1024 = 40960
        // bytes, and exactly 40960 passes.
        if (!Util.checkLogSize(jsonLog, MAX_LOG_SIZE)) {
            return 201392389;
        }

        return addActionLog(jsonLog);
    }

    /**
     * Check log.
     * 
     * @param log
     *            ActionLog V1.2
     * @return Error code
     */
    private int checkLog(ActionLogV12<?, ?, ?> log) {
        int errCode = 0;

        // Checked first because every later check dereferences log.
        if (log == null) {
            Log.e(TAG, "parameter error (log is null)");
            return 201392389;
        }

        // Validate service info.
        Object serviceInfo = log.getServiceInfo();
        // Service info is optional; only a present value is validated.
        if (serviceInfo != null) {
            try {
                ActionLogValidator.validateMessageEx(serviceInfo);
            } catch (ActionLogValidateException e) {
                Log.e(TAG, "validation error (service info)");
                Log.d(TAG, e.getMessage());
                return 201392389;
            }
        }

        // Check action.
        errCode = checkAction(log);
        if (errCode != 0) {
            return errCode;
        }

        // Check contents content type ID and info.
        errCode = checkContents(log);
        if (errCode != 0) {
            return errCode;
        }

        return 0;
    }

    /**
     * Check action.
     * 
     * @param log
     *            ActionLog V1.2
     * @return Error code
     */
    private int checkAction(ActionLogV12<?, ?, ?> log) {
        Integer actionTypeId = log.getActionTypeId();
        Object action = log.getAction();
        // An action without a type ID is rejected. A type ID without an action is accepted, as is
        // a log with neither.
        if (actionTypeId == null) {
            if (action != null) {
                Log.e(TAG, "validation error (action type ID is null)");
                return 201392389;
            }
        } else {
            // Validate action type ID.
            if (!contains(ActionTypeId.class, actionTypeId)) {
                Log.e(TAG, "validation error (action type ID)");
                return 201392389;
            }

            // Validate action.
            if (action != null) {
                // The action is validated only after its type ID was found among the ActionTypeId
                // constants.
                try {
                    ActionLogValidator.validateMessageEx(action);
                } catch (ActionLogValidateException e) {
                    Log.e(TAG, "validation error (action)");
                    Log.d(TAG, e.getMessage());
                    return 201392389;
                }
            }
        }

        return 0;
    }

    /**
     * Check if the enum has the specified value.
     * 
     * @param enumClass
     *            class to check
     * @param value
     *            value to check
     * @return contain or not
     */
    private boolean contains(Class<? extends EnumBase> enumClass, Integer value) {
        boolean contain = false;
        // enumClass must be an enum type, because getEnumConstants returns null otherwise and the
        // loop would throw. value must be non-null, which checkAction ensures by testing it first.
        EnumBase[] enums = enumClass.getEnumConstants();
        for (int i = 0; i < enums.length; i++) {
            // Matching is by getValue(), not by ordinal or name.
            if (value.equals(enums[i].getValue())) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * Check contents.
     * 
     * @param log
     *            ActionLog V1.2
     * @return Error code
     */
    private int checkContents(ActionLogV12<?, ?, ?> log) {
        Contents contents = log.getContents();
        if (contents != null) {
            // Returns at the first failing content, so later contents are not checked. Every
            // element is cast to Content, so the list must hold only Content objects.
            for (int i = 0; i < contents.size(); i++) {
                Content content = (Content) contents.get(i);
                try {
                    ActionLogValidator.validateMessageEx(content);
                } catch (ActionLogValidateException e) {
                    Log.e(TAG, "validation error (content type ID)");
                    Log.d(TAG, e.getMessage());
                    return 201392389;
                }

                // Validate info.
                Object info = content.getInfo();
                // Info is optional per content, but the content itself is always validated.
                if (info != null) {
                    try {
                        ActionLogValidator.validateMessageEx(info);
                    } catch (ActionLogValidateException e) {
                        Log.e(TAG, "validation error (content info)");
                        Log.d(TAG, e.getMessage());
                        return 201392389;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Set common.
     * 
     * @param log
     *            ActionLog V1.2
     * @param property
     *            Application property
     * @return Error code
     */
    private int setCommon(ActionLogV12<?, ?, ?> log, JSONObject[] property) {
        // logId
        log.setLogId(UUID.randomUUID().toString());

        // tz
        log.setTimeZone(getTimeZone());

        // timestamp
        log.setTimeStamp(getTimeStamp());

        // locationType, location
        try {
            // getISO3Country returns an empty string for a locale without a country and throws
            // MissingResourceException when no three-letter code exists. Both cases end as UNKNOWN
            // without calling setLocation.
            String iso3Country = Locale.getDefault().getISO3Country();
            if (Util.isEmpty(iso3Country)) {
                // Unknown
                log.setLocationType(LocationType.UNKNOWN.getValue());
            } else {
                // ISO 3166 alpha 3
                log.setLocationType(LocationType.COUNTRY.getValue());
                log.setLocation(iso3Country);
            }
        } catch (MissingResourceException e) {
            Log.e(TAG, "get country code error");
            // Unknown
            log.setLocationType(LocationType.UNKNOWN.getValue());
        }

        // networkType
        setNetworkType(log);

        // uid, uidType
        setUserId(log, property);

        // manufacturer
        log.setManufacturer(getManufacturer());

        // hardType
        log.setHardType(getHardType());

        // hardModel
        log.setHardModel(getHardModel());

        // os
        log.setOs(getOs());

        // osVersion
        log.setOsVersion(getOsVersion());

        // software
        log.setSoftware(getSoftware());

        // softwareVersion
        log.setSoftwareVersion(getSoftwareVersion());

        // languageCode
        try {
            // Only the exception falls back to UNKNOWN_LANGUAGECODE; an empty result is set as is.
            log.setLanguageCode(Locale.getDefault().getISO3Language());
        } catch (MissingResourceException e) {
            Log.e(TAG, "get language code error");
            // Unknown
            log.setLanguageCode(UNKNOWN_LANGUAGECODE);
        }

        // serviceId
        String serviceId = getServiceId();
        // The three required IDs are checked last, so a null one fails the call after the log has
        // already been stamped with the fields above.
        if (serviceId == null) {
            Log.e(TAG, "service ID is null");
            return 201392393;
        }
        log.setServiceId(serviceId);

        // applicationId
        String appId = getApplicationId();
        if (appId == null) {
            Log.e(TAG, "application ID is null");
            return 201392393;
        }
        log.setApplicationId(appId);

        // versionOfService
        String version = getVersionOfService();
        if (version == null) {
            Log.e(TAG, "version of service is null");
            return 201392393;
        }
        log.setVersionOfService(version);

        return 0;
    }

    /**
     * Getter to get the user's time zone, e.g. +0900.
     * 
     * @return time zone
     */
    public String getTimeZone() {
        return Util.getTimeZone();
    }

    /**
     * Getter to get the elapsed time in milliseconds since midnight UTC on
     * January 1, 1970. You can override this method to change the default value.
     * 
     * @return time stamp
     */
    protected Long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Setter to set network type.
     * 
     * @param log
     *            ActionLog V1.2
     */
    private void setNetworkType(ActionLogV12<?, ?, ?> log) {
        NetworkType type = getNetworkType();
        if (type == null) {
            // getNetworkType may return null; that is sent as UNKNOWN rather than left unset.
            log.setNetworkType(NetworkType.UNKNOWN.getValue());
        } else {
            log.setNetworkType(type.getValue());
        }

    }

    /**
     * Getter to get network type. Implement this method to supply the network
     * type.
     * 
     * @return network type
     */
    protected abstract NetworkType getNetworkType();

    /**
     * Setter to set user ID. The user ID is taken from the property.
     * 
     * @param log
     *            ActionLog V1.2
     * @param property
     *            Application property
     */
    protected void setUserId(ActionLogV12<?, ?, ?> log, JSONObject[] property) {
        String userId = null;
        // When upload is disabled, property is not read at all.
        if (userIdUploadFlag) {
            try {
                // property[0] must be non-null here. A missing "ngid" key throws JSONException
                // before CSXGUID is set, so CSXGUID is set only with a real uid and ANONYMOUS
                // always goes with a null uid.
                userId = property[0].getString(KEY_GUID);
                log.setUidType(UidType.CSXGUID.getValue());
            } catch (JSONException e) {
                // Unknown
                log.setUidType(UidType.ANONYMOUS.getValue());
            }
        } else {
            // Unknown
            log.setUidType(UidType.ANONYMOUS.getValue());
        }

        // Set.
        log.setUid(userId);
    }

    /**
     * Getter to get the manufacturer. You can override this method to change
     * the default value.
     * 
     * @return manufacturer
     */
    protected String getManufacturer() {
        // Build fields can be null; trimString passes null through.
        return trimString(Build.MANUFACTURER);
    }

    /**
     * Getter to get hard type. You can override this method to change the
     * default value.
     * 
     * @return hard type
     */
    protected String getHardType() {
        return null;
    }

    /**
     * Getter to get hard model. You can override this method to change the
     * default value.
     * 
     * @return hard model
     */
    protected String getHardModel() {
        return trimString(Build.MODEL);
    }

    /**
     * Getter to get the OS. You can override this method to change the default
     * value.
     * 
     * @return OS
     */
    protected String getOs() {
        return OS_NAME;
    }

    /**
     * Getter to get the OS version. You can override this method to change the
     * default value.
     * 
     * @return OS version
     */
    protected String getOsVersion() {
        return trimString(Build.VERSION.RELEASE);
    }

    /**
     * Getter to get the software. You can override this method to change the
     * default value.
     * 
     * @return software
     */
    protected String getSoftware() {
        return null;
    }

    /**
     * Getter to get the software version. You can override this method to
     * change the default value.
     * 
     * @return software version
     */
    protected String getSoftwareVersion() {
        return null;
    }

    /**
     * Getter to get the service ID.
     * 
     * @return service ID
     */
    protected abstract String getServiceId();

    /**
     * Getter to get the application ID.
     * 
     * @return application ID
     */
    protected abstract String getApplicationId();

    /**
     * Getter to get the version of service.
     * 
     * @return version of service
     */
    protected abstract String getVersionOfService();

    /**
     * Remove leading and trailing whitespaces of the specified string.
     * 
     * @param str
     *            character string
     * @return character string (Null if the specified string is null.)
     */
    private String trimString(String str) {
        if (str != null) {
            return str.trim();
        } else {
            return null;
        }
    }

    /**
     * Request to upload log.
     * 
     * @param log
     *            log
     * @return Error code
     */
    private synchronized int addActionLog(String log) {
        int errCode = 0;

        IActionLog2 api = getEnclaveApi(IActionLog2.class);
        if (api == null) {
            Log.e(TAG, "getApi error (IActionLog2)");
            return 201392391;
        }

        // The API's error code is returned unchanged.
        errCode = api.addActionLog(log);
        if (errCode != 0) {
            Log.e(TAG, "addActionLog error");
        }

        return errCode;
    }

    /**
     * This method enables auto upload.
     * 
     * @return Error code
     */
    public int enableUpload() {
        return callMethod(Method.ENABLE_UPLOAD);
    }

    /**
     * This method stops auto upload.
     * 
     * @return Error code
     */
    public int disableUpload() {
        return callMethod(Method.DISABLE_UPLOAD);
    }

    /**
     * This method executes manual upload.
     * 
     * @return Error code
     */
    public int upload() {
        return callMethod(Method.UPLOAD);
    }

    /**
     * Call Enclave IActionLog2 API.
     * 
     * @param method
     *            type of API
     * @return Error code
     */
    private synchronized int callMethod(Method method) {
        int errCode = 0;

        IActionLog2 api = getEnclaveApi(IActionLog2.class);
        if (api == null) {
            Log.e(TAG, "getApi error (IActionLog2)");
            return 201392391;
        }

        // Any method other than ENABLE_UPLOAD and DISABLE_UPLOAD reaches the default branch and
        // does a manual upload.
        switch (method) {
            case ENABLE_UPLOAD:
                errCode = api.enableUpload();
                break;
            case DISABLE_UPLOAD:
                errCode = api.disableUpload();
                break;
            default:
                errCode = api.upload();
                break;
        }

        return errCode;
    }

    /**
     * Get Enclave API.
     * 
     * @param <T>
     *            T
     * @param clazz
     *            class type of T
     * @return Enclave API, null if error.
     */
    @SuppressWarnings("unchecked")
    public <T extends IClientApi> T getEnclaveApi(Class<T> clazz) {
        // Callers treat null as failure and return their lookup error code.
        if (wrapper == null) {
            Log.e(TAG, "getApi error (wrapper is null)");
            return null;
        }

        // The cast to T is erased, so a wrong type from getApi surfaces as ClassCastException at
        // the caller's assignment, not here.
        return wrapper.getApi(clazz);
    }

    /**
     * Enable to upload user ID, default is true.
     */
    public void enableUserIdUpload() {
        // setUserId reads the flag on each add, so the change applies from the next log added.
        userIdUploadFlag = true;
    }

    /**
     * Disable to upload user ID, default is true.
     */
    public void disableUserIdUpload() {
        userIdUploadFlag = false;
    }

    /**
     * Get if user ID is uploaded.
     * 
     * @return true if user ID is uploaded, false otherwise
     */
    public boolean isUserIdUpload() {
        return userIdUploadFlag;
    }
}
