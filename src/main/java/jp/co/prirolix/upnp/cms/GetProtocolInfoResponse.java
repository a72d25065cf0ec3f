/*
 * Carries the source and sink protocol-info strings from a get-protocol-info action; both are
 * stored as given, with no null check, and are only readable through the getters.
 */
package jp.co.prirolix.upnp.cms;

import jp.co.prirolix.upnp.ActionResponse;

public class GetProtocolInfoResponse extends ActionResponse {
	private String m_source = null;
	
	private String m_sink = null;
	
	public GetProtocolInfoResponse(String actionName, String source, String sink) {
		super(actionName);
		
		this.m_source = source;
		this.m_sink = sink;
	}
	
	public String getSource() {
		return m_source;
	}
	
	public String getSink() {
		return m_sink;
	}
	
}
