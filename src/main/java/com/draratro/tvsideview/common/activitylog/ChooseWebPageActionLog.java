/*
 * Sends a choose action for a web page: the placement and its ids go on the action, and the page
 * address goes on a single web-page content entry. log trusts that shouldLog accepted the same
 * arguments.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSChooseAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSWebPageContentInfo;

public class ChooseWebPageActionLog implements ActionLogSink {
    public static final String TAG = "i";

    public ActionLogUtil.Placement placement;
    public String placementCategoryId;
    public String placementServiceId;
    public String url;

    public ChooseWebPageActionLog() {
    }

    @Override
    public boolean shouldLog(final Object... args) {
        // Requires exactly four arguments: a non-null Placement, two Strings that may be null, and
        // a non-null String url.
        return args.length == 4
                && (args[0] instanceof ActionLogUtil.Placement)
                && (args[1] instanceof String || args[1] == null)
                && (args[2] instanceof String || args[2] == null)
                && (args[3] instanceof String);
    }

    @Override
    public void log(final Object... args) {
        placement = (ActionLogUtil.Placement) args[0];
        placementCategoryId = (String) args[1];
        placementServiceId = (String) args[2];
        url = (String) args[3];
    }

    @Override
    public void initialize(final CSXActionLogger actionLogger) {
        TVSChooseAction action = new TVSChooseAction();
        // Category and service ids are sent even when null.
        action.setPlacement(placement.getValue());
        action.setPlacementCategoryId(placementCategoryId);
        action.setPlacementServiceId(placementServiceId);

        final TVSWebPageContentInfo webPageContentInfo = new TVSWebPageContentInfo();
        // url is non-null after a passing shouldLog.
        webPageContentInfo.setUrl(url);

        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(webPageContentInfo);

        actionLogger.send(action, contents);
    }
}
