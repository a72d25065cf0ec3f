/*
 * Action fixed to type selectable, with a ContentApiLink as its param.
 */
package com.draratro.csx.meta.entity.common.action;

public class SelectableAction extends Action {

    private static final long serialVersionUID = 1523154936858546333L;

    public ContentApiLink param;

    public SelectableAction() {
        super("selectable");
    }
}
