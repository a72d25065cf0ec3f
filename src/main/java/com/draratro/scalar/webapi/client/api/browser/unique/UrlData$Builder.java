/*
 * Fluent builder for UrlData with url, title, favicon type and favicon data; setters return the
 * builder for chaining, and build hands it to the UrlData constructor.
 */
package com.draratro.scalar.webapi.client.api.browser.unique;

public class UrlData$Builder {
    /**
     * All four fields start as empty strings, so unset values reach UrlData as empty, not null.
     */
    String mUrl = "";
    String mTitle = "";
    String mFaviconType = "";
    String mFaviconData = "";

    public UrlData$Builder setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public UrlData$Builder setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public UrlData$Builder setFaviconType(String type) {
        this.mFaviconType = type;
        return this;
    }

    public UrlData$Builder setFaviconData(String data) {
        this.mFaviconData = data;
        return this;
    }

    public UrlData build() {
        return new UrlData(this);
    }

    /**
     * Overwrites every field from an existing UrlData, mapping its public fields back onto the
     * m-prefixed ones, so later setters can alter a copy.
     */
    public UrlData$Builder copy(UrlData urldata) {
        this.mUrl = urldata.url;
        this.mTitle = urldata.title;
        this.mFaviconType = urldata.faviconType;
        this.mFaviconData = urldata.faviconData;
        return this;
    }
}
