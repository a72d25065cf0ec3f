/*
 * Holds the parameters of an iOS deep link: a URL, a list of query strings and a store URL, with
 * "ios" passed to the parent constructor.
 */
package com.draratro.csx.meta.entity.deeplink.ios;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

import java.util.List;

public class IosDeepLinkParam extends DeepLinkParam {
    private static final long serialVersionUID = 6200286145320910762L;

    public String url;

    public List<String> queries;

    public String storeUrl;

    public IosDeepLinkParam() {
        super("ios");
    }

}
