/*
 * Request for transport information; it carries only the action name.
 */
package jp.co.prirolix.upnp.avt;

public class GetTransportInfoRequest extends AvtActionRequest {
	public GetTransportInfoRequest(String actionName) {
		super(actionName);
	}
}
