/*
 * Records an error event. shouldLog checks four arguments, log stores a function id, an error
 * code, a message and an optional list of info items, and initialize builds an error action from
 * them and sends it through the logger. The message is cut to at most 256 characters before
 * sending, and each info item becomes one content entry with its id and additional info. log must
 * run first, because initialize reads errorFunctionId directly.
 */
package com.draratro.tvsideview.common.activitylog;

import android.text.TextUtils;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSOccurErrorAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSErrorInfoContentInfo;

import java.util.List;

public class ErrorLog implements ActionLogSink {
    public static final String TAG = "l";

    /**
     * Limit in characters for the error message; truncateMessage applies the same value, 256.
     */
    public static final int MAX_MESSAGE_LENGTH = 256;

    public ActionLogUtil.ErrorFunctionId errorFunctionId;
    public String errorCode;
    public String errorMessage;
    public List<ChooseItem> errorInfos;

    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
        TVSOccurErrorAction action = new TVSOccurErrorAction();

        String id = errorFunctionId.mErrorFunctionId;
        action.setFunction(id);

        action.setErrorCode(errorCode);

        action.setErrorMessage(truncateMessage(errorMessage));

        // Stays null for a null or empty info list, so the action then goes out without content
        // entries.
        ActionLog.Contents errorInfoContents = null;
        if (errorInfos != null && !errorInfos.isEmpty()) {
            errorInfoContents = new ActionLog.Contents();

            for (ChooseItem item : errorInfos) {
                TVSErrorInfoContentInfo errorInfoContent = new TVSErrorInfoContentInfo();
                errorInfoContent.setId(item.getId());
                errorInfoContent.setAdditionalInfo(item.getAdditionalInfo());
                errorInfoContents.add(errorInfoContent);
                item.getId();
                item.getAdditionalInfo();
            }
        }

        bdaActionLogger.send(action, errorInfoContents);
    }

    @Override
    public boolean shouldLog(Object... params) {
        // The code and the message may each be null; the fourth argument must be null or a list
        // that passes allInfoValid.
        return params.length == 4
            && (params[0] instanceof ActionLogUtil.ErrorFunctionId)
            && ((params[1] instanceof String) || params[1] == null)
            && ((params[2] instanceof String) || params[2] == null)
            && ((params[3] instanceof List && allInfoValid((List<?>)params[3])) || params[3] == null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void log(Object... params) {
        errorFunctionId = (ActionLogUtil.ErrorFunctionId) params[0];
        errorCode = (String) params[1];
        errorMessage = (String) params[2];
        errorInfos = (List<ChooseItem>) params[3];
    }

    /**
     * Every element must be a ChooseItem with a non-empty id and non-empty additional info; an
     * empty list passes.
     */
    private static boolean allInfoValid(List<?> checkList) {
        for (int i = 0; i < checkList.size(); ++i) {
            if (!(checkList.get(i) instanceof ChooseItem)) {
                return false;
            }
            ChooseItem item = (ChooseItem) checkList.get(i);
            if (TextUtils.isEmpty(item.getId()) || TextUtils.isEmpty(item.getAdditionalInfo())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or empty messages become null; otherwise the first min(length, 256) characters are
     * kept, so a 300-character message shrinks to 256 and a 10-character one is unchanged.
     */
    public final String truncateMessage(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            return null;
        }
        CharSequence text = errorMessage.substring(0, Math.min(errorMessage.length(), 256));
        return (String) text;
    }
}
