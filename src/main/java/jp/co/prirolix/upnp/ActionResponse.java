package jp.co.prirolix.upnp;

/**
 * Base of the UPnP action responses: the name of the action that was invoked.
 */
public abstract class ActionResponse {

	private final String m_actionName;

	public ActionResponse(String actionName) {
		m_actionName = actionName;
	}

	public String getActionName() {
		return m_actionName;
	}
}
