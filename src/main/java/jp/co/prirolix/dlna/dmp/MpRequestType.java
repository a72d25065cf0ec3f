/*
 * The three kinds of request an MpRequest can carry.
 */
package jp.co.prirolix.dlna.dmp;

enum MpRequestType {

	PREPARE,
	SEEK,
	RESTART,

}
