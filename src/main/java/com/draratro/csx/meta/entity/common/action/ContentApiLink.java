/*
 * Link with an integer contentNumber and a list of option actions, each written with a domain
 * property naming its concrete Action subtype.
 */
package com.draratro.csx.meta.entity.common.action;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draratro.csx.meta.entity.Link;

import java.util.List;

public class ContentApiLink extends Link {

    private static final long serialVersionUID = -5567686977918502069L;

    public Integer contentNumber;
    
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public List<Action> options;
}
