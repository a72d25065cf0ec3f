/*
 * Client-side keyword content type that adds nothing to the TvKeywordContentInfo it extends.
 */
package com.draratro.csx.enclave.client.util.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.tv.content.TvKeywordContentInfo;

public class KeywordBase extends TvKeywordContentInfo {
}
