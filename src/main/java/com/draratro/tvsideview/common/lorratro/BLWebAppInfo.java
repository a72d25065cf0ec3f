/*
 * Serializable description of a web app: URL, name, description and an auto-open flag, which is
 * the only mutable field and can only be switched on.
 */
package com.draratro.tvsideview.common.lorratro;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

public class BLWebAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mUrl;
    private final String mAppName;
    private final String mDescription;
    private boolean mIsAutoOpen;

    public BLWebAppInfo(String url, String appName, String descirption, boolean isAutoOpen) {
        mUrl = url;
        mAppName = appName;
        mDescription = descirption;
        mIsAutoOpen = isAutoOpen;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Parses the URL on every call and returns null when it is not valid URI syntax; URI.getHost
     * also gives null for a URI with no host, such as a relative path.
     */
    public String getHost() {
        URI url;
        try {
            url = new URI(mUrl);
        } catch (URISyntaxException e) {
            return null;
        }
        return url.getHost();
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isAutoOpen() {
        return mIsAutoOpen;
    }

    public void setToAutoOpen() {
        mIsAutoOpen = true;
    }

}
