/*
 * Install check parameter carrying a single service type string, with no behavior of its own.
 */
package com.draratro.csx.meta.entity.installcheck.biv;

import com.draratro.csx.meta.entity.installcheck.InstallCheckParam;

public class BivInstallCheckParam extends InstallCheckParam {
    private static final long serialVersionUID = -614704846633098758L;

    public String serviceType;
}
