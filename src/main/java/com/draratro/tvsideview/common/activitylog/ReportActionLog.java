/*
 * Sends one report action whose id comes from a ReportInfoId and whose contents hold one id/value
 * entry per ReportItem. shouldLog accepts a ReportInfoId followed by either null or a list of
 * ReportItems that each have an id and a value. log stores both, and initialize turns them into
 * the action. A null item list sends the action with null contents, while an empty list sends an
 * empty contents object.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSReportAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSReportInfoContentInfo;

import java.util.List;

/**
 * ActionLogのreportInfoId(id)、reportInfo(id, value)を報告するための仕組みを提供します
 *
 */
public class ReportActionLog implements ActionLogSink {

    public static final String TAG = ReportActionLog.class.getSimpleName();

    public ActionLogUtil.ReportInfoId reportInfoId;

    public List<ReportItem> reportItems;


    /**
     * Stops at the first element that is not a ReportItem or lacks an id or value; an empty list
     * passes. For example, [item("a","1"), null] fails at index 1 because null is not an instance
     * of ReportItem.
     */
    public static boolean isValidItems(List<?> items) {
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof ReportItem)) {
                return false;
            }
            ReportItem item = (ReportItem) items.get(i);
            if (item == null || item.getId() == null || item.getValue() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initialize(CSXActionLogger logger) {
        TVSReportAction action = new TVSReportAction();

        // reportInfoId
        action.setId(reportInfoId.getId());

        readItems();

        // ReportInfo Content list.
        ActionLog.Contents contents = null;
        // Contents are only created for a non-null list, so null and empty lists reach logger.send
        // differently.
        if (reportItems != null) {
            contents = new ActionLog.Contents();
            for (ReportItem item : reportItems) {
                TVSReportInfoContentInfo reportInfo = new TVSReportInfoContentInfo();
                reportInfo.setId(item.getId());
                reportInfo.setValue(item.getValue());
                contents.add(reportInfo);
            }
        }

        logger.send(action, contents);
    }


    @Override
    public boolean shouldLog(Object... args) {
        if (args.length == 2) {
            if (args[0] instanceof ActionLogUtil.ReportInfoId) {
                // reportItemにはnullを渡すこともある
                if (args[1] instanceof List) {
                    // Because the items are validated here, initialize can read getId and getValue
                    // without null checks.
                    return isValidItems((List<?>) args[1]);
                }
                if (args[1] == null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void log(Object... args) {
        reportInfoId = (ActionLogUtil.ReportInfoId) args[0];
        // Unchecked cast; the element types were already verified by isValidItems when shouldLog
        // accepted these arguments.
        reportItems = (List<ReportItem>) args[1];
    }


    public final void readItems() {
        if (reportItems == null) {
            return;
        }
        for (ReportItem item : reportItems) {
            item.getId();
            item.getValue();
        }
    }

}
