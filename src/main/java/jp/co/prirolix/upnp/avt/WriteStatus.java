/*
 * Fixed set of write-status values carried by GetMediaInfoResponse.
 */
package jp.co.prirolix.upnp.avt;

public enum WriteStatus {
	WRITABLE,
	PROTECTED,
	NOT_WRITABLE,
	UNKNOWN,
	NOT_IMPLEMENTED
}
