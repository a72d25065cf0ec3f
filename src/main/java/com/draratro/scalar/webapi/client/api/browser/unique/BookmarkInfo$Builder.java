/*
 * Fluent builder for BookmarkInfo: each setter stores one field and returns the builder for
 * chaining, and build hands the builder itself to the BookmarkInfo constructor.
 */
package com.draratro.scalar.webapi.client.api.browser.unique;

public class BookmarkInfo$Builder {
    /**
     * Both fields start as empty strings, so an unset title or url reaches BookmarkInfo as empty,
     * not null.
     */
    String title = "";
    String url = "";

    public BookmarkInfo$Builder setTitle(String title) {
        this.title = title;
        return this;
    }

    public BookmarkInfo$Builder setUrl(String url) {
        this.url = url;
        return this;
    }

    public BookmarkInfo build() {
        return new BookmarkInfo(this);
    }

    public BookmarkInfo$Builder copy(BookmarkInfo bookmarkinfo) {
        this.title = bookmarkinfo.title;
        this.url = bookmarkinfo.url;
        return this;
    }
}
