/*
 * Content class for chapter information, taking everything unchanged from TvsChapterContentInfo.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.TvsChapterContentInfo;

public class Chapter extends TvsChapterContentInfo {
}
