/*
 * Action fixed to type external-server-search by its no-arg constructor, carrying an ExternalLink
 * as its param.
 */
package com.draratro.csx.meta.entity.common.action;

import com.draratro.csx.meta.entity.ExternalLink;

public class ExternalServerSearchAction extends Action {

    private static final long serialVersionUID = -5644833749523048969L;

    public ExternalLink param;
    
    public ExternalServerSearchAction() {
        super("external-server-search");
    }
    
}
