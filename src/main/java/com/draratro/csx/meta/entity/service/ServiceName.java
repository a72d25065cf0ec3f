/*
 * Name and subtitle of a Service in one language, with a boxed isDefault flag that may be null.
 */
package com.draratro.csx.meta.entity.service;

import com.draratro.csx.meta.Identifier;

public class ServiceName extends Identifier {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = 1L;

    public String serviceId;

    public Service service;

    public String name;

    public String language;

    public String subtitle;

    public Boolean isDefault;
}
