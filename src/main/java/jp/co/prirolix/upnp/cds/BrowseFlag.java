/*
 * Maps each browse mode to its exact protocol string; toString returns that string, not the
 * constant's name.
 */
package jp.co.prirolix.upnp.cds;

/**
 * The BrowseFlag argument of ContentDirectory Browse.
 */
public enum BrowseFlag {
	BROWSE_METADATA("BrowseMetadata"),
	BROWSE_DIRECT_CHILDREN("BrowseDirectChildren");

	private final String m_value;

	BrowseFlag(String value) {
		m_value = value;
	}

	@Override
	public String toString() {
		return m_value;
	}
}
