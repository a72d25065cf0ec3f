/*
 * Defines the display-unregister action: action type id 31, with no fields.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

/**
 * CSX のディスプレイ解除の型定義
 */
public class TVSUnregisterAction extends TVSAction.Base<TVSUnregisterAction> {

    private final static int ACTION_TYPE_ID = 31;

    /**
     * CSX ディスプレイ解除アクションを作成します
     */
    public TVSUnregisterAction() {
        // Null instead of an array, since this action declares no keys.
        super(null);
    }

    /** {@inheritDoc} */
    @Override
    public int getActionTypeId() {
        return ACTION_TYPE_ID;
    }
}
