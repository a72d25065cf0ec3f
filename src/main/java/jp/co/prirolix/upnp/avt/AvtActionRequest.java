/*
 * Common base for the transport-control request classes in this package; it only passes the action
 * name up to ActionRequest.
 */
package jp.co.prirolix.upnp.avt;

import jp.co.prirolix.upnp.ActionRequest;

public abstract class AvtActionRequest extends ActionRequest {

	public AvtActionRequest(String actionName) {
		super(actionName);
	}
}
