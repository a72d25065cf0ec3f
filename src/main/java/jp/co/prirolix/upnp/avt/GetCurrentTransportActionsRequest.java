/*
 * Request for the current transport actions; it carries nothing beyond the action name.
 */
package jp.co.prirolix.upnp.avt;

public class GetCurrentTransportActionsRequest extends AvtActionRequest {
	public GetCurrentTransportActionsRequest(String actionName) {
		super(actionName);
	}
}
