package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.TvsScreenContentInfo;

/**
 * <p>
 * The content class for screen information.</p>
 */
public class Screen extends TvsScreenContentInfo {
}
