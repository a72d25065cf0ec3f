/*
 * Action of type service whose param may be any Link subtype; the domain property in JSON names
 * which one to instantiate.
 */
package com.draratro.csx.meta.entity.common.action;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draratro.csx.meta.entity.Link;

public class ServiceAction extends Action {

    private static final long serialVersionUID = -8892230297786440343L;

    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
    public Link param;
    
    public ServiceAction() {
        super("service");
    }
}
