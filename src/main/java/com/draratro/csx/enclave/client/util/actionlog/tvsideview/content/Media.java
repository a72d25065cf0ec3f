/*
 * Content class for media information, taking everything unchanged from TvsMediaContentInfo.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.TvsMediaContentInfo;

public class Media extends TvsMediaContentInfo {
}
