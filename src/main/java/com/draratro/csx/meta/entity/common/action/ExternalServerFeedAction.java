/*
 * Action fixed to type external-server-feed by its no-arg constructor, carrying an ExternalLink as
 * its param.
 */
package com.draratro.csx.meta.entity.common.action;

import com.draratro.csx.meta.entity.ExternalLink;

public class ExternalServerFeedAction extends Action {

    private static final long serialVersionUID = 5232593383690693476L;

    public ExternalLink param;
    
    public ExternalServerFeedAction() {
        super("external-server-feed");
    }
    
}
