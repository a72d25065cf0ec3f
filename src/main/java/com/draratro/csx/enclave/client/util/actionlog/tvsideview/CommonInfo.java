/*
 * Holds eleven values for the common part of the app's logs, each null until its plain setter
 * stores the argument unchecked. Two list getters carry Restriction annotations whose length and
 * list size bounds are TvsServiceInfo constants, so the bounds are defined beside the service info
 * format; this class itself enforces none of them.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview;

import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.tvs.TvsServiceInfo;

import java.util.List;

/**
 * The facts common to every log of the app: the service info fields and the software and
 * hardware that send. TVSideViewActionLogger.setCommonInfo checks and installs them together.
 */
public class CommonInfo {

    /**
     * No setter trims or validates, so empty strings pass through as given.
     */
    private String clientId = null;

    private String countryCode = null;

    /**
     * Kept as the caller's own list, not a copy, so changes made to it after setDeviceTypeList
     * show through the getter.
     */
    private List<String> deviceTypeList = null;

    private List<String> deviceTypeNameList = null;

    private String hardType = null;

    private String providerId = null;

    private String rotationType = null;

    private String software = null;

    private String softwareVersion = null;

    private String splitmodeType = null;

    private String xperiaGeneration = null;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Sets min and max from the DEVICETYPE length constants and maxListSize from the list size
     * constant; no lower bound on list size is given.
     */
    @Restriction(min = TvsServiceInfo.DEVICETYPE_MIN_LENGTH, max = TvsServiceInfo.DEVICETYPE_MAX_LENGTH,
            maxListSize = TvsServiceInfo.DEVICETYPE_LIST_SIZE)
    public List<String> getDeviceTypeList() {
        return deviceTypeList;
    }

    public void setDeviceTypeList(final List<String> deviceTypeList) {
        this.deviceTypeList = deviceTypeList;
    }

    /**
     * Same shape as the device type bounds, drawn from the DEVICETYPENAME constants.
     */
    @Restriction(min = TvsServiceInfo.DEVICETYPENAME_MIN_LENGTH, max = TvsServiceInfo.DEVICETYPENAME_MAX_LENGTH,
            maxListSize = TvsServiceInfo.DEVICETYPENAME_LIST_SIZE)
    public List<String> getDeviceTypeNameList() {
        return deviceTypeNameList;
    }

    /**
     * Stores the list reference; null is accepted and clears the value.
     */
    public void setDeviceTypeNameList(final List<String> deviceTypeNameList) {
        this.deviceTypeNameList = deviceTypeNameList;
    }

    public String getHardType() {
        return hardType;
    }

    public void setHardType(final String hardType) {
        this.hardType = hardType;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(final String providerId) {
        this.providerId = providerId;
    }

    public String getRotationType() {
        return rotationType;
    }

    public void setRotationType(final String rotationType) {
        this.rotationType = rotationType;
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

    public String getSplitmodeType() {
        return splitmodeType;
    }

    public void setSplitmodeType(final String splitmodeType) {
        this.splitmodeType = splitmodeType;
    }

    public String getXperiaGeneration() {
        return xperiaGeneration;
    }

    public void setXperiaGeneration(final String xperiaGeneration) {
        this.xperiaGeneration = xperiaGeneration;
    }
}
