package com.draratro.csx.enclave.client.util.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.tv.content.TvDradaTecContentInfo;

/**
 * Adds nothing of its own; every field and behavior comes from TvDradaTecContentInfo.
 */
public class ServiceContentBase extends TvDradaTecContentInfo {
}
