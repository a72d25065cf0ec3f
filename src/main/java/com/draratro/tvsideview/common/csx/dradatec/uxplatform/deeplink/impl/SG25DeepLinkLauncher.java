/*
 * Handler for SG25 deep-link parameters whose constructors store neither argument and whose
 * execute starts nothing and never calls the callback.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl;

import android.content.Context;

import app.deeplink.DeepLinkCallback;
import app.deeplink.DeepLinkHandler;

import com.draratro.csx.meta.entity.deeplink.sg25.SG25DeepLinkParam;

public class SG25DeepLinkLauncher extends DeepLinkHandler {

    public static final String TAG = "e";

    public SG25DeepLinkLauncher(SG25DeepLinkParam param) {
        // Delegates with an empty fallback URL.
        this("", param);
    }

    public SG25DeepLinkLauncher(String fallbackUrl, SG25DeepLinkParam param) {
    }

    @Override
    public void execute(Context context, DeepLinkCallback callback) {

    }

}
