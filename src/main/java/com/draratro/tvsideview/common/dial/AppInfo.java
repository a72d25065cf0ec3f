package com.draratro.tvsideview.common.dial;

import java.util.ArrayList;
import java.util.List;

/**
 * One application on a device. String fields default to empty, except deviceUuid, which stays null
 * until it is set.
 */
public class AppInfo {
    public String id = "";

    public String name = "";

    public String deviceId = "";
    public String deviceUuid; // local DIAL device identifier

    public String iconUrl = "";

    public boolean hidden;

    /**
     * setActions can replace this list, including with null, which supportsAction treats as no
     * actions.
     */
    public List<ActionType> actions = new ArrayList<ActionType>();

    public void addAction(ActionType actionType) {
        actions.add(actionType);
    }

    /**
     * Returns the list of actions supported by this application.
     *
     * @return list of ActionType, supported by this application
     */
    public List<ActionType> getActions() {
        return actions;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the application ID.
     *
     * @return application id
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the application name.
     *
     * @return application name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the device id.
     *
     * @return device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the device uuid.
     *
     * @return device uuid
     */
    public String getDeviceUuid() {
        return deviceUuid;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Returns whether this application supports the specified action or not.
     *
     * @param action the action to check
     * @return true if the specified action is supported, false otherwise
     */
    public boolean supportsAction(final ActionType action) {
        if (actions == null) {
            return false;
        }
        return actions.contains(action);
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here.
     */
    public void setActions(List<ActionType> actions) {
        this.actions = actions;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }
}
