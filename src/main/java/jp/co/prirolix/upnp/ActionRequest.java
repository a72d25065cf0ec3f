package jp.co.prirolix.upnp;

/**
 * Base of the UPnP action requests: the name of the action to invoke.
 */
public abstract class ActionRequest {

	private final String m_actionName;

	public ActionRequest(String actionName) {
		if (actionName == null) {
			throw new IllegalArgumentException("actionName is null");
		}
		m_actionName = actionName;
	}

	public String getActionName() {
		return m_actionName;
	}
}
