/*
 * Carries deep link parameters for the "sg25" kind: a domain, a supplier and a video ID, each a
 * public string set directly.
 */
package com.draratro.csx.meta.entity.deeplink.sg25;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

public class SG25DeepLinkParam extends DeepLinkParam {
    private static final long serialVersionUID = -3144524609596326671L;

    public String domain;

    public String supplier;

    public String videoId;

    public SG25DeepLinkParam() {
        super("sg25");
    }

}
