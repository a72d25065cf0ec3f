/*
 * Has the same type and model fields as ClientCapabilityCheckParam, but is a separate class
 * extending InstallCheckParam directly.
 */
package com.draratro.csx.meta.entity.installcheck.clientcapability;

import com.draratro.csx.meta.entity.installcheck.InstallCheckParam;

public class NegateClientCapabilityCheckParam extends InstallCheckParam {
    private static final long serialVersionUID = -4749405029062988533L;

    public String type;
    public String model;
}
