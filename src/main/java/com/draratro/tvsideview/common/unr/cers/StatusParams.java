/*
 * Carries one status as a name plus string properties keyed by name. putProperty fills the
 * properties and getProperty reads them without ever returning null. NotifyStatus.setStatus
 * consumes this object, using the name to choose which property to read.
 */
package com.draratro.tvsideview.common.unr.cers;

import java.util.HashMap;
import java.util.Map;

public class StatusParams {
    public String statusName;
    /**
     * As a HashMap, putting an existing key replaces its old value, and iteration order is not
     * defined.
     */
    public Map<String, String> properties = new HashMap<String, String>();

    public static final String PREFIX = "i";

    /**
     * DISC is the string NotifyStatus.setStatusName compares against to select StatusName.disc.
     */
    public static final String DISC = "disc";
    public static final String VIEWING = "viewing";
    public static final String BROWSE = "browse";
    public static final String SOURCE = "source";
    public static final String TITLE = "title";
    public static final String ZONE2_SOURCE = "zone2Source";
    public static final String ASSET_ID = "assetId";
    public static final String PROVIDER = "provider";
    public static final String TYPE = "type";

    public static final String PANEL = "panel";
    public static final String POSITION = "position";


    public static final String MEDIA_TYPE = "mediaType";
    public static final String MEDIA_FORMAT = "mediaFormat";


    public void putProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getStatusName() {
        return statusName;
    }

    /**
     * Returns "" both for an absent key and for a key mapped to null. For example,
     * getProperty("type") on an empty map gives "".
     */
    public String getProperty(String key) {
        String value = properties.get(key);
        if (value == null) value = "";
        return value;
    }

    public void dumpProperties() {
        String name = getStatusName();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
        }
    }

    /**
     * The name is stored as given. NotifyStatus translates it only when setStatus is called.
     */
    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

}
