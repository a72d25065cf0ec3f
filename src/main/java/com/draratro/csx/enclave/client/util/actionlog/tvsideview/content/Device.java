/*
 * Holds seven nullable values for one device. Each field starts as null and changes only through
 * its setter, so any value never set reads back as null. The six String pairs carry @Override from
 * ITvsDeviceContentInfo; the ConnectFlag pair does not.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.ITvsDeviceContentInfo;

/**
 * A device an action concerns. The logger copies it into the device content info of the log.
 */
public class Device implements ITvsDeviceContentInfo {

    /**
     * Every setter stores its argument unchecked, so null or empty strings are kept as given and a
     * later call replaces an earlier value.
     */
    private String deviceType = null;

    private String deviceTypeName = null;

    private String manufacturer = null;

    private String id = null;

    private String modelName = null;

    private String countryCode = null;

    private ConnectFlag connectFlag = null;

    @Override
    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    @Override
    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    @Override
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getModelName() {
        return modelName;
    }

    @Override
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Returns the stored reference itself, not a copy; it stays null until setConnectFlag is
     * called.
     */
    public ConnectFlag getConnectFlag() {
        return connectFlag;
    }

    public void setConnectFlag(ConnectFlag connectFlag) {
        this.connectFlag = connectFlag;
    }
}
