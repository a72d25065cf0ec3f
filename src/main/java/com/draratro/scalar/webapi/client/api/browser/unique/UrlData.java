/*
 * Immutable page record holding url, title, favicon type and favicon data, each copied from the
 * matching m-prefixed field of a UrlData$Builder.
 */
package com.draratro.scalar.webapi.client.api.browser.unique;

public class UrlData {
    public final String faviconData;
    public final String faviconType;
    public final String title;
    public final String url;

    public UrlData(UrlData$Builder builder) {
        this.url = builder.mUrl;
        this.title = builder.mTitle;
        this.faviconType = builder.mFaviconType;
        this.faviconData = builder.mFaviconData;
    }
}
