/*
 * Action of type feed with a name, a flag held in isDefault because default is a Java keyword but
 * written under the JSON key default, and a ContentApiLink param.
 */
package com.draratro.csx.meta.entity.common.action;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FeedAction extends Action {

    private static final long serialVersionUID = -6456832861586426295L;

    public String name;

    @JsonProperty("default")
    public Boolean isDefault;

    public ContentApiLink param;
    
    public FeedAction() {
        super("feed");
    }
}
