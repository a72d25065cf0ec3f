/*
 * Root service whose URL is the given server URL with "/avContent" appended. It reports its own
 * package name to AbstractRootService.
 */
package com.draratro.scalar.webapi.client.api.avcontent;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class AvContent extends AbstractRootService {

    public AvContent(String serverUrl, RequestListener listener) {
        super(serverUrl + "/avContent", listener);
    }

    @Override
    protected String getPackageName() {
        return getClass().getPackage().getName();
    }

}
