/*
 * Power-on log that only reports the POWER_ON type id; its action and content types stay open, and
 * both setters do nothing.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;

/**
 * TV 電源オンログのデータ項目
 */
public class TvPowerOn extends ActionLog<Object, Content<?>> {

    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.POWER_ON.getValue();
    }

    /**
     * There is no super call, so nothing passed here is stored.
     */
    @Override
    @Deprecated
    public void setAction(Object actionObject) {
        // 使用しない
    }

    @Override
    @Deprecated
    public void setContents(Contents<Content<?>> contents) {
        // 使用しない
    }

}
