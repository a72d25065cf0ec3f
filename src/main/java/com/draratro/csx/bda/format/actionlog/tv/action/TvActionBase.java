/*
 * Abstract root that holds the placement field which TV action classes inherit.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * Tvログの共通アクション情報
 */
public abstract class TvActionBase {

    /**
     * Null until set; its getter declares min 1 and max 64.
     */
    private String placement = null;

    /**
     * @return 実行した場所/方法(アクション詳細)
     */
    @Restriction(min = 1, max = 64)
    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

}
