/*
 * Content class for error information, taking everything unchanged from TvsErrorInfoContentInfo.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.TvsErrorInfoContentInfo;

public class ErrorInfo extends TvsErrorInfoContentInfo {
}
