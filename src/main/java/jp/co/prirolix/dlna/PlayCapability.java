package jp.co.prirolix.dlna;

/**
 * Whether a content can be played here: surely, possibly (the format is not fully known), or not.
 */
public enum PlayCapability {
	PLAYABLE,
	POSSIBLY_PLAYABLE,
	IMPOSSIBLE
}
