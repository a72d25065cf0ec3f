package jp.co.prirolix.upnp.avt;

import jp.co.prirolix.upnp.ActionResponse;

/**
 * Base for the AVTransport responses in this package: the action name and the instance it answered for.
 */
public abstract class AvtActionResponse extends ActionResponse {

	private final long m_instanceId;

	public AvtActionResponse(String actionName, long instanceId) {
		super(actionName);
		m_instanceId = instanceId;
	}

	public long getInstanceId() {
		return m_instanceId;
	}
}
