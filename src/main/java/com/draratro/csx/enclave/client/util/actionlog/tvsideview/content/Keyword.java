package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.enclave.client.util.actionlog.tv.content.KeywordBase;

/**
 * <p>
 * The content class for keyword information.</p>
 */
public class Keyword extends KeywordBase {
}
