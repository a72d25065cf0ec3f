/*
 * Holds deep link parameters of the "web" kind: a target URL and an app mode that the setter
 * limits to the "browser" and "in-app" constants.
 */
package com.draratro.csx.meta.entity.deeplink.web;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

public class WebDeepLinkParam extends DeepLinkParam {

    private static final long serialVersionUID = -7847571520939678748L;

    public static final String APP_BROWSER = "browser";

    public static final String APP_IN_APP = "in-app";

    public String url;

    public String app;

    public WebDeepLinkParam() {
        super("web");
    }

    public String getApp() {
        return app;
    }

    // app の設定は browser か in-app のみ、他の値は null にする
    public void setApp(String app) {
        // Calling equals on the constants keeps a null argument from throwing, so null falls to
        // the else branch and clears app.
        if (APP_BROWSER.equals(app) || APP_IN_APP.equals(app)) {
            this.app = app;
        } else {
            this.app = null;
        }
    }

}
