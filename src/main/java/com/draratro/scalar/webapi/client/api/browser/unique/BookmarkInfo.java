/*
 * Immutable bookmark whose title and url are copied from a BookmarkInfo$Builder when it is
 * constructed.
 */
package com.draratro.scalar.webapi.client.api.browser.unique;

public class BookmarkInfo {
    public final String title;
    public final String url;

    public BookmarkInfo(BookmarkInfo$Builder builder) {
        this.title = builder.title;
        this.url = builder.url;
    }
}
