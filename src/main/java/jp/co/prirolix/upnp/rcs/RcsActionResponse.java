package jp.co.prirolix.upnp.rcs;

import jp.co.prirolix.upnp.ActionResponse;

/**
 * Base for the RenderingControl responses in this package: the action name and the instance it answered for.
 */
public abstract class RcsActionResponse extends ActionResponse {

	private final long m_instanceId;

	public RcsActionResponse(String actionName, long instanceId) {
		super(actionName);
		m_instanceId = instanceId;
	}

	public long getInstanceId() {
		return m_instanceId;
	}
}
