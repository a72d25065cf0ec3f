/*
 * Install check parameter giving a client type and model as plain strings; the class adds no
 * logic.
 */
package com.draratro.csx.meta.entity.installcheck.clientcapability;

import com.draratro.csx.meta.entity.installcheck.InstallCheckParam;

public class ClientCapabilityCheckParam extends InstallCheckParam {
    private static final long serialVersionUID = 6925680246354154573L;

    public String type;
    public String model;
}
