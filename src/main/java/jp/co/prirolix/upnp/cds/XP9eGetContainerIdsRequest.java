/*
 * Request that carries a format string, starting at the public default constant and replaceable
 * with any non-null value.
 */
package jp.co.prirolix.upnp.cds;

import jp.co.prirolix.upnp.ActionRequest;

public class XP9eGetContainerIdsRequest extends ActionRequest {

	public final static String XP9EGETCONTAINERIDS_DEFAULT_FORMAT = "VGA-TS";
	private String m_format;
	
	public XP9eGetContainerIdsRequest(String actionName) {
		super(actionName);

		m_format = XP9EGETCONTAINERIDS_DEFAULT_FORMAT;
	}

	public String getFormat() {
		return m_format;
	}
	
	public void setFormat(String format) {
		// A null format throws and keeps the current value.
		if (format == null)
			throw new IllegalArgumentException();

		m_format = format;
	}
}
