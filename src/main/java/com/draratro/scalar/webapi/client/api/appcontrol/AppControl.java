package com.draratro.scalar.webapi.client.api.appcontrol;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class AppControl extends AbstractRootService {
    public AppControl(String baseUrl, RequestListener listener) {
        // The suffix is appended as is, so a base of "x" becomes "x/appControl".
        super(baseUrl + "/appControl", listener);
    }

    @Override
    protected String getPackageName() {
        return getClass().getPackage().getName();
    }
}
