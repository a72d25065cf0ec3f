package com.draratro.scalar.webapi.client.api.system;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class System extends AbstractRootService {
    public System(String baseUrl, RequestListener listener) {
        // The suffix is appended as is, so a base of "x" becomes "x/system".
        super(baseUrl + "/system", listener);
    }

    @Override
    protected String getPackageName() {
        return getClass().getPackage().getName();
    }
}
