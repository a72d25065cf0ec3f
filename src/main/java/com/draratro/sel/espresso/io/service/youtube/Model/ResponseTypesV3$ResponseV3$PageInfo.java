/*
 * Result counts reported by a V3 list response, overall and per page.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

public class ResponseTypesV3$ResponseV3$PageInfo {
	public int totalResults;
	public int resultsPerPage;
}
