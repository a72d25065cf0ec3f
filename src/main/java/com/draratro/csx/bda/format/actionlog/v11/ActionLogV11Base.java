/*
 * Extends the 1.0 log with seven strings naming the sending hardware, operating system and
 * software, and reports its format version as 1.1.
 */
package com.draratro.csx.bda.format.actionlog.v11;

import com.draratro.csx.bda.format.actionlog.v10.ActionLogV10Base;

/**
 * Version 1.1 of the action log: version 1.0 with the device and software that sent it.
 */
public class ActionLogV11Base extends ActionLogV10Base {

    /**
     * All seven fields start null and stay so until set; each setter stores its argument as given,
     * with no check or trimming.
     */
    private String manufacturer = null;
    private String hardType = null;
    private String hardModel = null;
    private String os = null;
    private String osVersion = null;
    private String software = null;
    private String softwareVersion = null;

    @Override
    public String getLogVersion() {
        return "1.1";
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * A null argument is accepted and clears any earlier value.
     */
    public void setManufacturer(final String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getHardType() {
        return hardType;
    }

    public void setHardType(final String hardType) {
        this.hardType = hardType;
    }

    public String getHardModel() {
        return hardModel;
    }

    public void setHardModel(final String hardModel) {
        this.hardModel = hardModel;
    }

    public String getOs() {
        return os;
    }

    public void setOs(final String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(final String software) {
        this.software = software;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(final String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
