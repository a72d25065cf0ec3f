/*
 * Extra ssm name for one Service, linked both by serviceId and by the resolved Service object.
 */
package com.draratro.csx.meta.entity.service;

import com.draratro.csx.meta.Identifier;

public class SsmServiceName extends Identifier {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = 1L;

    public String serviceId;

    public Service service;

    public String name;
}
