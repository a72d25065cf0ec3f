/*
 * Content class for web page information, taking everything unchanged from TvsWebPageContentInfo.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.TvsWebPageContentInfo;

public class WebPage extends TvsWebPageContentInfo {
}
