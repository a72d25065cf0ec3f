/*
 * View log that pairs TvViewAction with Content of any type, so its content is not narrowed to
 * TvProgramContent as it is in the other program logs.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tv.action.TvViewAction;

/**
 * TV 閲覧ログのデータ項目
 */
public class TvViewTvProgram extends ActionLog<TvViewAction, Content<?>> {

    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.VIEW.getValue();
    }

}
