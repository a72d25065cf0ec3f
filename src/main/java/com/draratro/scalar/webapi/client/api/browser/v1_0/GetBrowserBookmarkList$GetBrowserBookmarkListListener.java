/*
 * Callback for getBrowserBookmarkList, receiving every parsed bookmark in the order the reply
 * lists them.
 */
package com.draratro.scalar.webapi.client.api.browser.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.api.browser.unique.BookmarkInfo;

import java.util.List;

public interface GetBrowserBookmarkList$GetBrowserBookmarkListListener extends BaseListener {
    void onNotify(List<BookmarkInfo> list);
}
