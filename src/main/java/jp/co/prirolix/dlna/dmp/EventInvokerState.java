/*
 * States of EventInvoker: RUNNING while its worker thread exists, STOP otherwise.
 */
package jp.co.prirolix.dlna.dmp;

enum EventInvokerState {
	RUNNING,
	STOP
}
