/*
 * Holds the stream part's API name and the request keys as package-private constants; the private
 * constructor keeps the class from being instantiated.
 */
package com.draratro.sel.espresso.io.service.csx;

public class Stream {

    private Stream() {
    }

    static final String API_STREAM = "com.draratro.csx.part.stream";

    static final String KEY_ITEM = "item";

    static final String KEY_ITEMS = "items";

    static final String KEY_USER = "user";

    static final String KEY_USERS = "users";

    static final String KEY_ITEM_ID = "item_id";

    static final String KEY_ITEM_IDS = "item_ids";

    static final String KEY_LIMIT = "limit";

    static final String KEY_OFFSET = "offset";

    static final String KEY_TARGET_SERVICE = "target_service";

}
