/*
 * Holds deep link parameters of the "youtube" kind: the content type, the content ID and a store
 * URL, each a public string.
 */
package com.draratro.csx.meta.entity.deeplink.youtube;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

public class YouTubeDeepLinkParam extends DeepLinkParam {
    private static final long serialVersionUID = 1664150555850691969L;

    /**
     * コンテントタイプ
     */
    public String kind;

    /**
     * コンテントID
     */
    public String contentId;

    /**
     * ストアへのURL
     */
    public String storeUrl;

    public YouTubeDeepLinkParam() {
        super("youtube");
    }

}
