package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.enclave.client.util.actionlog.tv.content.TvProgramBase;

/**
 * <p>
 * The content class for program information.</p>
 */
public class TvProgram extends TvProgramBase {
}
