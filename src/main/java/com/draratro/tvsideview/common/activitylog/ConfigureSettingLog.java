/*
 * Records a configure-setting event. shouldLog checks the argument shape, log stores a setting id
 * and an optional list of setting items in public fields, and initialize turns those fields into a
 * configure action that it sends through the logger. log has to run before initialize, because
 * initialize reads configureSettingId without a null check. Each setting item becomes one content
 * entry that carries its id and its results.
 */
package com.draratro.tvsideview.common.activitylog;

import android.text.TextUtils;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSConfigureAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSSettingContentInfo;

import java.util.List;

public class ConfigureSettingLog implements ActionLogSink {
    public static final String TAG = "k";

    public ActionLogUtil.ConfigureSettingId configureSettingId;
    public List<SettingItem> settings;

    @Override
    public void initialize(CSXActionLogger bdaActionLogger) {
        TVSConfigureAction action = new TVSConfigureAction();
        action.setId(configureSettingId.getId());

        // Contents stay null when settings is null or empty, so the action is then sent with no
        // content entries.
        ActionLog.Contents contents = null;
        if (settings != null && !settings.isEmpty()) {
            contents = new ActionLog.Contents();
            for (SettingItem item : settings) {
                TVSSettingContentInfo contentInfo = new TVSSettingContentInfo();
                String idText2 = item.getId();
                contentInfo.setId(idText2);
                contentInfo.setResults(item.getResults());
                contents.add(contentInfo);
                item.getId();
                joinResults(item);
            }
        }
        bdaActionLogger.send(action, contents);
    }

    @Override
    public boolean shouldLog(Object... params) {
        // Expects exactly two arguments: a setting id, then either null or a list whose items pass
        // allItemsValid, so the casts in log succeed.
        return params.length == 2
            && (params[0] instanceof ActionLogUtil.ConfigureSettingId)
            && ((params[1] instanceof List && allItemsValid((List<?>) params[1])) || params[1] == null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void log(Object... params) {
        configureSettingId = (ActionLogUtil.ConfigureSettingId) params[0];
        settings = (List<SettingItem>) params[1];
    }

    /**
     * Passes only if every element is a SettingItem whose results are all non-empty strings; an
     * empty list passes.
     */
    public static boolean allItemsValid(List<?> checkList) {
        for (int i = 0; i < checkList.size(); ++i) {
            if (!(checkList.get(i) instanceof SettingItem)) {
                return false;
            }
            if (!allNotEmpty(((SettingItem) checkList.get(i)).getResults())) {
                return false;
            }
        }
        return true;
    }

    public static boolean allNotEmpty(List<String> stringList) {
        for (int i = 0; i < stringList.size(); ++i) {
            if (TextUtils.isEmpty(stringList.get(i))) {
                return false;
            }
        }
        return true;
    }

    public final String getSettingId() {
        return configureSettingId.getId();
    }


    /**
     * Puts the separator only before the second and later entries, so results ["a", "b"] give "a,
     * b" and an empty list gives "".
     */
    public final String joinResults(SettingItem item) {
        String results = "";
        String separator = "";
        for (String result : item.getResults()) {
            results +=  separator + result;
            separator = ", ";
        }
        return results;
    }
}
