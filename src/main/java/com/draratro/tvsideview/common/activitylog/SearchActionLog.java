/*
 * Sends one search action that holds the placement where the search ran and a single keyword
 * entry. shouldLog accepts a Placement followed by a String or null, log stores them, and
 * initialize builds the action from those two fields.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSSearchAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSKeywordContentInfo;

/**
 *
 * クライアント内検索・検索の実行を報告するためのロガーです。
 *
 */
public class SearchActionLog implements ActionLogSink {

    public static String ACTION_NAME = "y";

    public String keyword;

    public ActionLogUtil.Placement placement;

    @Override
    public void initialize(CSXActionLogger logger) {
        TVSSearchAction action = new TVSSearchAction();

        // placement must be non-null here, which holds when log ran after shouldLog accepted the
        // arguments.
        action.setPlacement(placement.getValue());
        placement.name();

        // search
        TVSKeywordContentInfo keywordInfo = new TVSKeywordContentInfo();
        // keyword may be null because shouldLog accepts a null second argument; the keyword entry
        // is still added.
        keywordInfo.setKeyword(keyword);

        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(keywordInfo);

        logger.send(action, contents);
    }


    @Override
    public boolean shouldLog(Object... args) {
        if (args.length == 2) {
            if (!(args[0] instanceof ActionLogUtil.Placement)) {
                return false;
            }

            // The second argument passes only if it is a String or null; any other type is
            // rejected.
            if (!((args[1] instanceof String) || (args[1] == null))) {
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public void log(Object... args) {
        placement = (ActionLogUtil.Placement) args[0];
        keyword = (String) args[1];
    }

}
