package com.draratro.scalar.webapi.client.api.guide;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class Guide extends AbstractRootService {
    public Guide(String baseUrl, RequestListener listener) {
        // The suffix is appended as is, so a base of "x" becomes "x/guide".
        super(baseUrl + "/guide", listener);
    }

    @Override
    protected String getPackageName() {
        return getClass().getPackage().getName();
    }
}
