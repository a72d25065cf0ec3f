/*
 * Sends a choose action for a placement, with one content entry per chosen list item carrying that
 * item's id and additional info. shouldLog checks the whole list before log stores it, so
 * initialize can copy items without its own checks.
 */
package com.draratro.tvsideview.common.activitylog;

import android.text.TextUtils;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSChooseAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSErrorInfoContentInfo;

import java.util.List;

/**
 * リスト選択Action(Choose)のログ送信クラスです。
 * 各ChooseItemをTVSErrorInfoContentInfoとして付加して送信します。
 */
public class ChooseListActionLog implements ActionLogSink {
    public static final String TAG = "d";

    public ActionLogUtil.Placement placement;
    public List<ChooseItem> items;

    /**
     * コンストラクタです。
     */
    public ChooseListActionLog() {
    }

    @Override
    public boolean shouldLog(final Object... args) {
        // The first argument must be a non-null Placement, and exactly two arguments are allowed.
        if (args.length != 2 || !(args[0] instanceof ActionLogUtil.Placement)) {
            return false;
        }

        // The second argument passes when it is null, or a List whose elements all pass
        // areItemsValid. Example: a list holding one item with an empty id fails, while an empty
        // list passes.
        if (!(args[1] instanceof List && areItemsValid((List) args[1])) && args[1] != null) {
            return false;
        }

        return true;
    }

    @Override
    public void log(final Object... args) {
        placement = (ActionLogUtil.Placement) args[0];
        items = (List)args[1];
    }

    /**
     * Stops at the first element that is not a ChooseItem or whose id or additional info is null
     * or empty; an empty list returns true.
     */
    public static boolean areItemsValid(final List<?> items) {
        for (int i = 0; i < items.size(); i++) {

            if (!(items.get(i) instanceof ChooseItem)) {
                return false;
            }

            final ChooseItem item = (ChooseItem) items.get(i);
            if (TextUtils.isEmpty(item.getId()) || TextUtils.isEmpty(item.getAdditionalInfo())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initialize(final CSXActionLogger actionLogger) {

        TVSChooseAction action = new TVSChooseAction();
        action.setPlacement(placement.getValue());

        final ActionLog.Contents contents;
        // A null or empty list sends the action with null contents rather than an empty contents
        // object.
        if (items != null && !items.isEmpty()) {
            contents = new ActionLog.Contents();
            for (ChooseItem item : items) {
                final TVSErrorInfoContentInfo info = new TVSErrorInfoContentInfo();

                // Values are known to be non-empty because areItemsValid checked each item.
                info.setId(item.getId());
                info.setAdditionalInfo(item.getAdditionalInfo());

                contents.add(info);
            }
        } else {
            contents = null;
        }

        actionLogger.send(action, contents);
    }
}
