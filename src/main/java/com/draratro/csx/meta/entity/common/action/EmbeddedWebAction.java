/*
 * An Action with the type string "embedded-web", passed to the base constructor, that holds a web
 * deep link parameter.
 */
package com.draratro.csx.meta.entity.common.action;

import com.draratro.csx.meta.entity.deeplink.web.WebDeepLinkParam;

public class EmbeddedWebAction extends Action {
    public static final long serialVersionUID = -849134934171236778L;

    /** 
     * Create EmbeddedWebAction
     */
    public EmbeddedWebAction() {
        super("embedded-web");
    }

    /**
     *  deep link
     */
    public WebDeepLinkParam deepLink;
}
