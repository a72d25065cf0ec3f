/*
 * Turns an action log container and its optional service, action and content parts into a result
 * that holds the built log as JSON text and, when any part reported validation problems, a
 * combined error report. createActionLogInfo builds the log once and passes each non-null part to
 * mergeFormatErrorDetails. That method appends one FormatErrorDetail per recorded error detail to
 * a shared JSONArray. The fields are then set from that array, and callers read them with
 * getActionLog, isFormatError and getFormatErrorInfo. Both string fields start as an empty JSON
 * object, so the error report stays "{}" when nothing failed.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import androidx.annotation.NonNull;

import com.draratro.csx.bda.actionlog.format.ActionLog;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionLogInfo {

    private static final String JSON_EMPTY = "{}";

    private static final String KEY_ACTIONLOG = "actionLog";

    private static final String KEY_ERROR_INFO = "errorInfo";

    private String mActionLog = JSON_EMPTY;

    /**
     * createActionLogInfo sets this to true when at least one error detail was collected;
     * otherwise it keeps the default false.
     */
    private boolean isFormatError;

    private String mFormatErrorInfo = JSON_EMPTY;

    public static ActionLogInfo createActionLogInfo(@NonNull ActionLogContainer container, ActionLog.ServiceInfo service,
            ActionLog.Action action, List<ActionLog.Content> contents) throws JSONException {
        ActionLogInfo actionLogInfo = new ActionLogInfo();
        // The log is built before errors are collected, so the same JSON object is both serialized
        // as the action log and embedded in the error report.
        ActionLogJSONObject json = container.build();
        JSONArray errList = new JSONArray();
        // The container is always checked, while the other parts are skipped when null. Errors are
        // appended in this order: container, service, action, then each content in list order.
        actionLogInfo.mergeFormatErrorDetails(container, errList);
        if (service != null) {
            actionLogInfo.mergeFormatErrorDetails(service, errList);
        }
        if (action != null) {
            actionLogInfo.mergeFormatErrorDetails(action, errList);
        }
        if (contents != null) {
            for (ActionLog.Content content : contents) {
                actionLogInfo.mergeFormatErrorDetails(content, errList);
            }
        }
        // The action log text is stored even when errors exist, so callers get the log and the
        // report together.
        actionLogInfo.setActionLog(json.toString());
        // Example: if one content reports two error details, errList holds two entries and the
        // report becomes {"actionLog": {...}, "errorInfo": [two detail objects]}.
        if (errList.length() != 0) {
            actionLogInfo.setFormatError(true);
            JSONObject errorInfo = new JSONObject();
            errorInfo.put(KEY_ACTIONLOG, json);
            errorInfo.put(KEY_ERROR_INFO, errList);
            actionLogInfo.setFormatErrorInfo(errorInfo.toString());
        }
        return actionLogInfo;
    }

    /**
     * Reads only the part's own map of validation results and flattens each entry's detail list,
     * so one map entry with three details adds three array elements.
     */
    private <T extends ActionLogObject> void mergeFormatErrorDetails(@NonNull T obj, JSONArray errList) {
        Map<String, ValidateErrorInfo> errorInfos = obj.getValidateErrorInfo();
        if (!errorInfos.isEmpty()) {
            String part = obj.getPart().getValue();
            for (ValidateErrorInfo errInfo : errorInfos.values()) {
                for (ValidateErrorInfo.ErrorDetail errorDetail : errInfo.getDetails()) {
                    FormatErrorDetail formatErrorDetail =
                            new FormatErrorDetail().setErrorPart(part).setKey(errorDetail.getErrorKey())
                                    .setErrorType(errorDetail.getErrorType().name())
                                    .setErrorDetail(errorDetail.getErrorMessage());
                    // Actions and contents also record a numeric typeId, so errors from several
                    // contents can be told apart; container and service errors carry no typeId
                    // field.
                    if (obj instanceof ActionLog.Action) {
                        formatErrorDetail.setTypeId(((ActionLog.Action) obj).getActionTypeId());
                    }
                    else if (obj instanceof ActionLog.Content) {
                        formatErrorDetail.setTypeId(((ActionLog.Content) obj).getTypeId());
                        formatErrorDetail.setKey(errorDetail.getErrorKey());
                    }
                    errList.put(formatErrorDetail.toJsonObject());
                }
            }
        }
    }

    public String getActionLog() {
        return mActionLog;
    }

    public String getFormatErrorInfo() {
        return mFormatErrorInfo;
    }

    public boolean isFormatError() {
        return isFormatError;
    }

    public ActionLogInfo setActionLog(String val) {
        mActionLog = val;
        return this;
    }

    public ActionLogInfo setFormatError(boolean val) {
        isFormatError = val;
        return this;
    }

    public ActionLogInfo setFormatErrorInfo(String val) {
        mFormatErrorInfo = val;
        return this;
    }

    public static class FormatErrorDetail {

        private static final String JSON_KEY_PART = "part";

        private static final String JSON_KEY_KEY = "key";

        private static final String JSON_KEY_TYPE_ID = "typeId";

        private static final String JSON_KEY_ERROR_TYPE = "errorType";

        private static final String JSON_KEY_ERROR_DETAIL = "errorDetail";

        private final JSONObject mErrorDetail = new JSONObject();

        /**
         * A JSONException from the underlying put is swallowed so the setters can be chained; a
         * failed put simply leaves that key unset.
         */
        private void put(String key, Object value) {
            try {
                mErrorDetail.put(key, value);
            }
            catch (JSONException ignore) {
                // ignore
            }
        }

        public FormatErrorDetail setErrorDetail(String s) {
            put(JSON_KEY_ERROR_DETAIL, s);
            return this;
        }

        public FormatErrorDetail setErrorPart(String s) {
            put(JSON_KEY_PART, s);
            return this;
        }

        public FormatErrorDetail setErrorType(String s) {
            put(JSON_KEY_ERROR_TYPE, s);
            return this;
        }

        public FormatErrorDetail setKey(String s) {
            put(JSON_KEY_KEY, s);
            return this;
        }

        public FormatErrorDetail setTypeId(int i) {
            put(JSON_KEY_TYPE_ID, i);
            return this;
        }

        /**
         * Returns the live field rather than a copy, so later setter calls still change the object
         * that callers already hold.
         */
        public JSONObject toJsonObject() {
            return mErrorDetail;
        }
    }
}
