/*
 * Action fixed to type external-feed by its no-arg constructor, carrying an ExternalLink as its
 * param.
 */
package com.draratro.csx.meta.entity.common.action;

import com.draratro.csx.meta.entity.ExternalLink;

public class ExternalFeedAction extends Action {

    private static final long serialVersionUID = 7222593388690193476L;

    public ExternalLink param;
    
    public ExternalFeedAction() {
        super("external-feed");
    }
    
}
