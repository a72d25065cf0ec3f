/*
 * Content class for report information, taking everything unchanged from TvsReportInfoContentInfo.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.TvsReportInfoContentInfo;

public class ReportInfo extends TvsReportInfoContentInfo {
}
