/*
 * Abstract base for the request classes of this package; it only forwards the action name to
 * ActionRequest.
 */
package jp.co.prirolix.upnp.rcs;

import jp.co.prirolix.upnp.ActionRequest;

public abstract class RcsActionRequest extends ActionRequest {
	
	public RcsActionRequest(String actionName) {
		super(actionName);
	}
	
}
