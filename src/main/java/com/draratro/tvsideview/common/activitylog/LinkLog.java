/*
 * Records a link action: log stores a placement, optional category and service ids, a required
 * content id and optional extra info, and initialize sends a link action plus one content entry
 * built from the content id, service id and extra info.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSLinkAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSDradaTecContentInfo;

public class LinkLog implements ActionLogSink {
    /**
     * Not final, and set from the class's simple name, unlike the fixed tags of the other sinks
     * here.
     */
    public static String TAG = LinkLog.class.getSimpleName();

    public ActionLogUtil.Placement placement;
    public String categoryId;
    public String serviceId;
    public String contentId;
    public String extraInfo;


    @Override
    public void initialize(CSXActionLogger csxActionLogger) {
        TVSLinkAction action = new TVSLinkAction();
        placement.getValue();
        action.setPlacement(placement.getValue());
        // The category and service ids go on the action only when non-null; the service id also
        // goes into the content entry either way.
        if (categoryId != null) {
            action.setPlacementCategoryId(categoryId);
        }
        if (serviceId != null) {
            action.setPlacementServiceId(serviceId);
        }
        TVSDradaTecContentInfo meta = ActionLogUtil.createDradaTecContentInfo(TAG, contentId, serviceId, extraInfo);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(meta);

        csxActionLogger.send(action, contents);
    }

    @Override
    public boolean shouldLog(Object... objects) {
        return objects.length == 5
            && (objects[0] instanceof ActionLogUtil.Placement)
            && ((objects[1] instanceof String) || objects[1] == null)
            && ((objects[2] instanceof String) || objects[2] == null)
            && ((objects[3] instanceof String))
            && ((objects[4] instanceof String) || objects[4] == null);
    }

    @Override
    public void log(Object... objects) {
        placement = (ActionLogUtil.Placement) objects[0];
        categoryId = (String) objects[1];
        serviceId = (String) objects[2];
        contentId = (String) objects[3];
        extraInfo = (String) objects[4];
    }
}
