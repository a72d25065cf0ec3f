/*
 * Root service for the browser endpoints, rooted at the given base URL with "/browser" appended.
 */
package com.draratro.scalar.webapi.client.api.browser;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class Browser extends AbstractRootService {
    public Browser(String baseUrl, RequestListener listener) {
        super(baseUrl + "/browser", listener);
    }

    @Override
    protected String getPackageName() {
        // Returns this class's runtime package name, so moving the class changes the value.
        return getClass().getPackage().getName();
    }
}
