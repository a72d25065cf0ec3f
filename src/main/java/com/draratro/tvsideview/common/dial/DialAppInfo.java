/*
 * Mutable record for one app entry: an id, app name, URL, enabled flag and result listener, read
 * and written through plain getters and setters.
 */
package com.draratro.tvsideview.common.dial;

public class DialAppInfo {
    public String url;
    public String appName ;
    public int id;
    public ResultListener listener;
    public boolean enabled;

    /**
     * Strings start empty rather than null, and the entry starts disabled; id stays 0 and listener
     * stays null until they are set.
     */
    public DialAppInfo() {
        url = "";
        appName = "";
        enabled = false;
    }

    public ResultListener getListener() {
        return listener;
    }

    public String getAppName() {
        return appName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only the id and URL appear here; the name and enabled state are left out.
     */
    public String toDebugString() {
        return "id(" + id + ") url: " + url;
    }
}
