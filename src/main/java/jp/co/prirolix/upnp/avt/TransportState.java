/*
 * Fixed set of transport states, used as the typed state of GetTransportInfoResponse.
 */
package jp.co.prirolix.upnp.avt;

public enum TransportState {
	STOPPED,
	PLAYING,
	TRANSITIONING,
	PAUSED_PLAYBACK,
	PAUSED_RECORDING,
	RECORDING,
	NO_MEDIA_PRESENT
}
