/*
 * Builds an ACTION_VIEW intent for a web deep-link URL; the URL is parsed with Uri.parse, so the
 * system picks whichever app handles that link.
 */
package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl;

import android.content.Intent;
import android.net.Uri;

import com.draratro.csx.meta.entity.deeplink.web.WebDeepLinkParam;
import com.draratro.tvsideview.common.util.NullChecks;

public class WebDeepLinkIntentFactory {

    public static Intent createViewIntent(WebDeepLinkParam param) {
        NullChecks.requireNonNull(param.url);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(param.url));
    }

}
