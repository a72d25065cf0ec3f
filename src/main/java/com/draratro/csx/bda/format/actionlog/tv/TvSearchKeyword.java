/*
 * Keyword search log that pairs TvSearchAction, which holds only the inherited placement, with any
 * Content type through the Content<?> wildcard.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tv.action.TvSearchAction;

/**
 * TV キーワード検索ログのデータ項目（「キーワード検索アクション」）
 */
public class TvSearchKeyword extends ActionLog<TvSearchAction, Content<?>> {

    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SEARCH.getValue();
    }

}
