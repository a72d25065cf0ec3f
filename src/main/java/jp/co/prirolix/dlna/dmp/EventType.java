/*
 * Kinds of player event; each selects one listener callback in EventInvoker.
 */
package jp.co.prirolix.dlna.dmp;

enum EventType {
	EVT_ERROR,
	EVT_INFO,
	EVT_PREPARED,
	EVT_COMPLITION,
	EVT_SEEK_COMP,
	EVT_VSIZE_CHANGE,
	EVT_RESTART_START,
	EVT_RESTART_COMP
}
