/*
 * Holds a web page's name and URL as mutable strings that start null. Only the URL getter's
 * Restriction is marked mandatory, with a length of 1 to 1024. The page name is optional and
 * capped at 256. The setters do no checking, so a null or over-long URL is stored as given.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * {@link TvsWebPageContent}のinfo部
 */
public class TvsWebPageContentInfo {

    public static final int PAGENAME_MAX_LENGTH = 256;

    public static final int URL_MAX_LENGTH = 1024;

    public static final int PAGENAME_MIN_LENGTH = 1;

    public static final int URL_MIN_LENGTH = 1;

    private String pageName = null;

    private String url = null;

    /**
     * WEBページ名
     *
     * @return pageName
     */
    @Restriction(min = PAGENAME_MIN_LENGTH, max = PAGENAME_MAX_LENGTH)
    public String getPageName() {
        return pageName;
    }

    /**
     * @param pageName セットする pageName
     */
    public void setPageName(final String pageName) {
        this.pageName = pageName;
    }

    /**
     * WEBページURL
     *
     * @return url
     */
    @Restriction(mandatory = true, min = URL_MIN_LENGTH, max = URL_MAX_LENGTH)
    public String getUrl() {
        return url;
    }

    /**
     * @param url セットする url
     */
    public void setUrl(final String url) {
        this.url = url;
    }

}
