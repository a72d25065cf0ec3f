package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.TvsAdContentInfo;

/**
 * Adds nothing to its parent and gives ad content a name in this package.
 */
public class Ad extends TvsAdContentInfo {
}
