/*
 * Holds what is known about one networked device's connection as public mutable fields, and
 * flattens it to and from an Android Parcel. These fields cover addresses, identity, versions,
 * capability flags, DeviceIcon entries, supported actions and free-form extras. The two service
 * paths are stored as given, but their getters resolve them against baseUrl and overwrite the
 * stored value with the absolute form. writeToParcel and readFromParcel must keep exactly the same
 * field order, since a Parcel carries no field names; a field added to one must be added at the
 * same position in the other.
 */
package com.draratro.tvsideview.common.connection;

import android.os.Parcel;
import android.text.TextUtils;

import com.draratro.tvsideview.common.devicerecord.DeviceIcon;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DeviceConnectionInfo {

    public static final String TAG = "c";

    /**
     * Only the lowercase scheme prefixes are recognised, because startsWith is case-sensitive; a
     * path beginning "HTTP:" is treated as relative.
     */
    public static final String HTTP_PREFIX = "http:";

    public boolean enabled;
    public String hostAddress = "";
    public String baseUrl = "";
    public String descriptionUrl = "";
    public String friendlyName = "";
    public String modelName = "";
    public String uuid = "";
    public String manufacturer = "";
    public String serialNumber = "";
    public String deviceTypeValue = "";
    public String softwareVersion = "";
    public String hardwareVersion = "";
    public String macAddress = "";
    public boolean wolSupported;
    public String location = "";
    public boolean remoteEnabled;
    public boolean registered;
    public List<DeviceIcon> inputEntries = new ArrayList<DeviceIcon>();
    public String serviceListUrl = "";
    public String controlUrl = "";
    public String eventUrl = "";
    public List<String> supportedActions = new ArrayList<String>();
    /**
     * This may hold a path relative to baseUrl or an absolute one, so read it through the getter
     * rather than directly.
     */
    public String primaryServicePath = "";
    public String secondaryServicePath = "";
    public  String irccUrl = "";

    public boolean tunerSupported = false;
    public boolean autoSyncSupported = false;
    public boolean telepathySupported = false;

    public String irccVersion = "";
    public RegistrationType registrationType = RegistrationType.NOT_SUPPORTED;

    public boolean authorized = false;

    public Map<String, String> extras = new HashMap<String, String>();
    public String remoteInfo = "";
    public String telepathyDeviceId = "";

    public String getPrimaryServicePath() {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(primaryServicePath)) {
            return "";
        }
        if (!primaryServicePath.startsWith(HTTP_PREFIX) && !primaryServicePath.startsWith("https:")) {
            primaryServicePath = joinUrl(baseUrl, primaryServicePath);
        }
        return primaryServicePath;
    }

    /**
     * Applies the same resolution as getPrimaryServicePath to the secondary path and caches the
     * result in secondaryServicePath.
     */
    public String getSecondaryServicePath() {
        if (TextUtils.isEmpty(secondaryServicePath) || TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        if (!secondaryServicePath.startsWith(HTTP_PREFIX) && !secondaryServicePath.startsWith("https:")) {
            secondaryServicePath = joinUrl(baseUrl, secondaryServicePath);
        }
        return secondaryServicePath;
    }

    public void setPrimaryServicePath(String primaryServicePath) {
        this.primaryServicePath = primaryServicePath;
    }

    public void setSecondaryServicePath(String secondaryServicePath) {
        this.secondaryServicePath = secondaryServicePath;
    }

    /**
     * Writes the resolved service paths first, then the scalar fields, then each list and the
     * extras map as an int count followed by its items. Booleans go out as 1 or 0, and
     * registrationType as its int value. Because the paths are written through their getters, a
     * path is written as empty when baseUrl is empty, and the target's stored paths become
     * absolute as a side effect.
     */
    public static void writeToParcel(Parcel dest, DeviceConnectionInfo target) {
        normalize(target);
        dest.writeString(target.getPrimaryServicePath());
        dest.writeString(target.getSecondaryServicePath());
        dest.writeInt(target.enabled ? 1 : 0);
        dest.writeString(target.hostAddress);
        dest.writeString(target.baseUrl);
        dest.writeString(target.descriptionUrl);
        dest.writeString(target.friendlyName);
        dest.writeString(target.modelName);
        dest.writeString(target.uuid);
        dest.writeString(target.manufacturer);
        dest.writeString(target.serialNumber);
        dest.writeString(target.deviceTypeValue);
        dest.writeString(target.softwareVersion);
        dest.writeString(target.hardwareVersion);
        dest.writeString(target.macAddress);
        dest.writeString(target.location);
        dest.writeInt(target.wolSupported ? 1 : 0);
        dest.writeInt(target.remoteEnabled ? 1 : 0);

        // Each DeviceIcon takes five slots in this order: url, mime type, width, height and size;
        // readFromParcel reads them back in the same order.
        int size = target.inputEntries.size();
        dest.writeInt(size);

        for (int i = 0; i < size; i++) {
            DeviceIcon entry = target.inputEntries.get(i);
            dest.writeString(entry.getUrl());
            dest.writeString(entry.getMimeType());
            dest.writeInt(entry.getWidth());
            dest.writeInt(entry.getHeight());
            dest.writeInt(entry.getSize());
        }

        dest.writeString(target.serviceListUrl);
        dest.writeString(target.controlUrl);
        dest.writeString(target.eventUrl);

        size = target.supportedActions.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeString(target.supportedActions.get(i));
        }
        dest.writeString(target.irccUrl);
        dest.writeInt(target.tunerSupported ? 1 : 0);
        dest.writeInt(target.autoSyncSupported ? 1 : 0);
        dest.writeInt(target.telepathySupported ? 1 : 0);

        dest.writeString(target.irccVersion);
        dest.writeInt(target.registrationType.getIntValue());
        dest.writeInt(target.registered ? 1 : 0);
        dest.writeInt(target.authorized ? 1 : 0);

        // Entries go out in the map's iteration order, and the reader puts them into a new
        // HashMap, so only the key-value pairs are kept, not their order.
        size = target.extras.size();
        dest.writeInt(size);
        for (String key : target.extras.keySet()) {
            String value = target.extras.get(key);
            dest.writeString(key);
            dest.writeString(value);
        }
        dest.writeString(target.remoteInfo);
        dest.writeString(target.telepathyDeviceId);
    }

    /**
     * Rebuilds an instance by reading every value in the order writeToParcel wrote it. The service
     * paths come back already absolute, or empty, because that is how they were written. A boolean
     * reads as true only for exactly 1.
     */
    public static DeviceConnectionInfo readFromParcel(Parcel source) {

        DeviceConnectionInfo target = new DeviceConnectionInfo();

        target.setPrimaryServicePath(source.readString());
        target.setSecondaryServicePath(source.readString());
        target.enabled = (source.readInt() == 1);
        target.hostAddress = source.readString();
        target.baseUrl = source.readString();
        target.descriptionUrl = source.readString();
        target.friendlyName = source.readString();
        target.modelName = source.readString();
        target.uuid = source.readString();
        target.manufacturer = source.readString();
        target.serialNumber = source.readString();
        target.deviceTypeValue = source.readString();
        target.softwareVersion = source.readString();
        target.hardwareVersion = source.readString();
        target.macAddress = source.readString();
        target.location = source.readString();
        target.wolSupported = (source.readInt() == 1);
        target.remoteEnabled = (source.readInt() == 1);

        int size = source.readInt();
        // The count read here sizes the list and drives the loop; a count that does not match what
        // was written would shift every later read.
        target.inputEntries = new ArrayList<DeviceIcon>(size);

        for (int i = 0; i < size; i++) {
            DeviceIcon entry = new DeviceIcon();
            entry.setUrl(source.readString());
            entry.setMimeType(source.readString());
            entry.setWidth(source.readInt());
            entry.setHeight(source.readInt());
            entry.setSize(source.readInt());
            target.inputEntries.add(i, entry);
        }

        target.serviceListUrl = source.readString();
        target.controlUrl = source.readString();
        target.eventUrl = source.readString();

        size = source.readInt();
        target.supportedActions = new ArrayList<String>(size);
        for (int i = 0; i < size; i++) {
            String sa = source.readString();
            target.supportedActions.add(i, sa);
        }
        target.irccUrl = source.readString();
        target.tunerSupported = (source.readInt() == 1);
        target.autoSyncSupported = (source.readInt() == 1);
        target.telepathySupported = (source.readInt() == 1);
        target.irccVersion = source.readString();
        target.registrationType = RegistrationType.getType(source.readInt());
        target.registered = (source.readInt() == 1);
        target.authorized = (source.readInt() == 1);

        size = source.readInt();
        target.extras = new HashMap<String, String>();
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            String value = source.readString();
            target.extras.put(key, value);
        }

        target.remoteInfo = source.readString();
        target.telepathyDeviceId = source.readString();

        normalize(target);
        return target;
    }

    public static String joinUrl(String base, String rel) {
        if (!TextUtils.isEmpty(base) && !TextUtils.isEmpty(rel)) {
            if (base.endsWith("/") && rel.startsWith("/")) {
                return base + rel.substring(1);
            } else if (!base.endsWith("/") && !rel.startsWith("/")) {
                return base + "/" + rel;
            } else {
                return base + rel;
            }
        }
        return "";
    }

    public static void normalize(DeviceConnectionInfo target) {
        boolean empty = target.enabled;
        empty = target.inputEntries.size() == 0;
        empty = target.supportedActions.size() == 0;
        String s = Objects.toString(target.registrationType);
        for (String key : target.extras.keySet()) {
            String value = target.extras.get(key);
        }
    }

}
