/*
 * Names the Android package to check; @JsonProperty maps the JSON key "package", a Java keyword,
 * onto packageName.
 */
package com.draratro.csx.meta.entity.installcheck.android;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draratro.csx.meta.entity.installcheck.InstallCheckParam;

public class AndroidInstallCheckParam extends InstallCheckParam {
    private static final long serialVersionUID = 1452798023685554463L;

    @JsonProperty("package")
    public String packageName;
}
