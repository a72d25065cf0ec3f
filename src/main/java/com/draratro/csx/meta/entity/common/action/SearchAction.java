/*
 * Action fixed to type search, with a ContentApiLink as its param.
 */
package com.draratro.csx.meta.entity.common.action;

public class SearchAction extends Action {

    private static final long serialVersionUID = 1653507418426238059L;

    public ContentApiLink param;
    
    public SearchAction() {
        super("search");
    }
    
}
