/*
 * Action of type dial whose param link is written with a domain property naming its concrete type
 * for polymorphic JSON.
 */
package com.draratro.csx.meta.entity.common.action;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class DialAction extends Action {

    private static final long serialVersionUID = 8973698095093754726L;

    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public DialLink param;
    
    public DialAction() {
        super("dial");
    }
}
