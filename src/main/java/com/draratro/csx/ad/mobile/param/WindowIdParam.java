package com.draratro.csx.ad.mobile.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Window IDs of an ad slot: one common ID and, optionally, one per screen density. The page gets
 * the IDs that are set as a map keyed by density name.
 */
public class WindowIdParam {

    private String commonWid;
    private String ldpiWid;
    private String mdpiWid;
    private String hdpiWid;
    private String xhdpiWid;
    private String xxhdpiWid;
    private String xxxhdpiWid;

    public String getCommonWid() {
        return commonWid;
    }

    public void setCommonWid(String commonWid) {
        this.commonWid = commonWid;
    }

    public String getLdpiWid() {
        return ldpiWid;
    }

    public void setLdpiWid(String ldpiWid) {
        this.ldpiWid = ldpiWid;
    }

    public String getMdpiWid() {
        return mdpiWid;
    }

    public void setMdpiWid(String mdpiWid) {
        this.mdpiWid = mdpiWid;
    }

    public String getHdpiWid() {
        return hdpiWid;
    }

    public void setHdpiWid(String hdpiWid) {
        this.hdpiWid = hdpiWid;
    }

    public String getXhdpiWid() {
        return xhdpiWid;
    }

    public void setXhdpiWid(String xhdpiWid) {
        this.xhdpiWid = xhdpiWid;
    }

    public String getXxhdpiWid() {
        return xxhdpiWid;
    }

    public void setXxhdpiWid(String xxhdpiWid) {
        this.xxhdpiWid = xxhdpiWid;
    }

    public String getXxxhdpiWid() {
        return xxxhdpiWid;
    }

    public void setXxxhdpiWid(String xxxhdpiWid) {
        this.xxxhdpiWid = xxxhdpiWid;
    }

    /**
     * The IDs that are set, keyed "common", "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi".
     */
    public Map<String, String> getWindowIdMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        put(map, "common", commonWid);
        put(map, "ldpi", ldpiWid);
        put(map, "mdpi", mdpiWid);
        put(map, "hdpi", hdpiWid);
        put(map, "xhdpi", xhdpiWid);
        put(map, "xxhdpi", xxhdpiWid);
        put(map, "xxxhdpi", xxxhdpiWid);
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
