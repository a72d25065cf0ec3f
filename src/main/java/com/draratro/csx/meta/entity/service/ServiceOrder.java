/*
 * Places a Service in a ServiceList with two positions, displayOrder and serviceOrder. Both are
 * boxed Integers, so either may be null.
 */
package com.draratro.csx.meta.entity.service;

import com.draratro.csx.meta.Identifier;

public class ServiceOrder extends Identifier {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = 1L;

    public String serviceId;

    public Service service;

    public String serviceListId;

    public ServiceList serviceList;

    public Integer displayOrder;

    public Integer serviceOrder;

}
