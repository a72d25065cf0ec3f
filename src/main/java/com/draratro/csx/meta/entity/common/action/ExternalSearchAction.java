/*
 * Action fixed to type external-search whose deepLink is serialized with a domain property naming
 * its concrete class, so Jackson can restore the subtype.
 */
package com.draratro.csx.meta.entity.common.action;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

public class ExternalSearchAction extends Action {

    private static final long serialVersionUID = -8464211016481778214L;
    
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public DeepLinkParam deepLink;

    public ExternalSearchAction() {
        super("external-search");
    }
    
}
