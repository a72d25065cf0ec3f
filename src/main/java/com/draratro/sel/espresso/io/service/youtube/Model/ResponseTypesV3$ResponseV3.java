/*
 * Fields shared by every V3 list response here, including the next-page token.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

public class ResponseTypesV3$ResponseV3 {
	public String kind;
	public String nextPageToken;
	public ResponseTypesV3$ResponseV3$PageInfo pageInfo;
}
