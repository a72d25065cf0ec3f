/*
 * Gathers the service info fields, the action's type id and fields, and the content list into one
 * value map, which build turns into an ActionLogJSONObject. A null part adds no key, and neither
 * does an empty content list.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import org.json.JSONException;

import java.util.List;

/**
 * The envelope of one action log: the service info, the action with its type id, and the
 * contents.
 */
public class ActionLogContainer extends ActionLogObject<ActionLogContainer> {

    private static final String KEY_SERVICE_INFO = "serviceInfo";

    private static final String KEY_ACTION_TYPE_ID = "actionTypeId";

    private static final String KEY_ACTION = "action";

    private static final String KEY_CONTENTS = "contents";

    /**
     * One restriction only: actionTypeId is marked mandatory and must lie from 0 to
     * Integer.MAX_VALUE, while the other keys carry none.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionInteger(ContainerKey.actionTypeId, true, 0, Integer.MAX_VALUE) };

    public ActionLogContainer(ActionLog.ServiceInfo serviceInfo, ActionLog.Action action, List<ActionLog.Content> contents) {
        super(RESTRICTIONS);
        if (serviceInfo != null) {
            put(KEY_SERVICE_INFO, serviceInfo.getFieldValue());
        }
        if (action != null) {
            // Set through the inherited setObject, unlike the field maps and the list, which are
            // stored directly with put.
            setObject(KEY_ACTION_TYPE_ID, action.getActionTypeId());
            put(KEY_ACTION, action.getFieldValue());
        }
        if (contents != null && !contents.isEmpty()) {
            put(KEY_CONTENTS, contents);
        }
    }

    @Override
    public ActionLog.Part getPart() {
        return ActionLog.Part.CONTAINER;
    }

    public ActionLogJSONObject build() throws JSONException {
        // Converts the whole map, nested field maps and content list included, in one call.
        return ActionLogJSONObject.convertActionLogJsonObject(getFieldValue());
    }

    private enum ContainerKey implements CSXActionLogField.Key {
        actionTypeId {
            @Override
            public String keyName() {
                return KEY_ACTION_TYPE_ID;
            }
        }
    }
}
